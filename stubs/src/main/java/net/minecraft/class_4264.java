// Stand-in de Minecraft: class_4264 (PressableWidget): clic, Intro o Espacio = pulsar.
package net.minecraft;

public abstract class class_4264 extends class_339 {

    public class_4264(int x, int y, int ancho, int alto, class_2561 mensaje) {
        super(x, y, ancho, alto, mensaje);
    }

    /** onPress */
    public abstract void method_25306();

    @Override
    public void method_25348(double x, double y) {
        method_25306();
    }

    @Override
    public boolean method_25404(int tecla, int scan, int mods) {
        if (!field_22763 || !field_22764) return false;
        if (tecla == 257 || tecla == 32 || tecla == 335) {
            // No click sound is played before onPress here, unlike Minecraft's PressableWidget.
            method_25306();
            return true;
        }
        return false;
    }

    /** Pinta el fondo y el mensaje centrado. */
    @Override
    protected void method_48579(class_332 g, int mx, int my, float delta) {
        g.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(),
                field_22763 ? 0xFF6F6F6F : 0xFF333333);
        class_327 tr = class_310.method_1551().field_1772;
        g.method_27534(tr, method_25369(), method_46426() + method_25368() / 2,
                method_46427() + (method_25364() - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
