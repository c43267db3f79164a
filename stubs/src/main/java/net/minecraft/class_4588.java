// Stand-in de Minecraft: class_4588 (VertexConsumer). No pinta: cada paso devuelve el mismo objeto.
package net.minecraft;

public interface class_4588 {
    /** Uno que lo ignora todo (solo del stand-in). */
    class_4588 NADA = new class_4588() {};

    /** vertex(entry, x, y, z) */
    default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) { return this; }
    /** vertex(x, y, z) */
    default class_4588 method_22912(float x, float y, float z) { return this; }
    /** color(r, g, b, a) */
    default class_4588 method_1336(int r, int g, int b, int a) { return this; }
    /** color(argb) */
    default class_4588 method_39415(int argb) { return this; }
    /** texture(u, v) */
    default class_4588 method_22913(float u, float v) { return this; }
    /** overlay */
    default class_4588 method_22922(int overlay) { return this; }
    /** light */
    default class_4588 method_60803(int luz) { return this; }
    /** normal(entry, x, y, z) */
    default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) { return this; }
}
