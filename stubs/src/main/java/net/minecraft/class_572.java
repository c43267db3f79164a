// Stand-in de Minecraft: class_572 (BipedEntityModel): las partes del cuerpo.
package net.minecraft;

/**
 * Minecraft takes these parts from a root ModelPart; here each is a new blank part.
 */
public class class_572<T extends class_1309> extends class_583<T> {
    /** head, hat, body, rightArm, leftArm, rightLeg, leftLeg */
    public final class_630 field_3398 = new class_630();
    public final class_630 field_3394 = new class_630();
    public final class_630 field_3391 = new class_630();
    public final class_630 field_3401 = new class_630();
    public final class_630 field_27433 = new class_630();
    public final class_630 field_3392 = new class_630();
    public final class_630 field_3397 = new class_630();
}
