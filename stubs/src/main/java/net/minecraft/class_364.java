// Stand-in de Minecraft: class_364 (Element): lo que recibe ratón y teclado.
package net.minecraft;

public interface class_364 {
    /** mouseMoved */
    default void method_16014(double x, double y) {}
    /** mouseClicked */
    default boolean method_25402(double x, double y, int boton) { return false; }
    /** mouseReleased */
    default boolean method_25406(double x, double y, int boton) { return false; }
    /** mouseDragged */
    default boolean method_25403(double x, double y, int boton, double dx, double dy) { return false; }
    /** mouseScrolled */
    default boolean method_25401(double x, double y, double horizontal, double vertical) { return false; }
    /** keyPressed */
    default boolean method_25404(int tecla, int scan, int mods) { return false; }
    /** keyReleased */
    default boolean method_16803(int tecla, int scan, int mods) { return false; }
    /** charTyped */
    default boolean method_25400(char c, int mods) { return false; }
    /** isMouseOver */
    default boolean method_25405(double x, double y) { return false; }
    /** setFocused */
    void method_25365(boolean foco);
    /** isFocused */
    boolean method_25370();
}
