// Stand-in de Minecraft: class_315 (GameOptions), solo lo que la mod lee.
package net.minecraft;

/**
 * allKeys starts empty; Minecraft's lists every key.
 */
public class class_315 {
    /** allKeys: los atajos de la pantalla de controles (Fabric añade aquí los de las mods). */
    public class_304[] field_1839 = new class_304[0];
    /** hudHidden */
    public boolean field_1842;
    private final class_7172<Double> sensibilidad = new class_7172<>(0.5);
    private final class_7172<Boolean> invertirY = new class_7172<>(false);

    /** getMouseSensitivity */
    public class_7172<Double> method_42495() { return sensibilidad; }
    /** getInvertYMouse */
    public class_7172<Boolean> method_42438() { return invertirY; }
}
