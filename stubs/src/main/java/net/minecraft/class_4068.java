// Stand-in de Minecraft: class_4068 (Drawable).
package net.minecraft;

public interface class_4068 {
    /** render */
    void method_25394(class_332 g, int mx, int my, float delta);
}
