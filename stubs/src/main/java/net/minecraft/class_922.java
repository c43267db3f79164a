// Stand-in de Minecraft: class_922 (LivingEntityRenderer): con su modelo.
package net.minecraft;

public class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> {
    /** model */
    protected M field_4737;

    /**
     * Minecraft's constructor also takes a renderer context and a shadow radius.
     */
    public class_922(M modelo) {
        this.field_4737 = modelo;
    }

    /** getModel */
    public M method_4038() { return field_4737; }
}
