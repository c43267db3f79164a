// Stand-in de Minecraft: class_357 (SliderWidget): valor 0..1 que se cambia con clic, arrastre o flechas.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;

    public class_357(int x, int y, int ancho, int alto, class_2561 mensaje, double valor) {
        super(x, y, ancho, alto, mensaje);
        this.field_22753 = valor;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    @Override
    public void method_25348(double mx, double my) {
        desdeRaton(mx);
    }

    @Override
    protected void method_25349(double mx, double my, double dx, double dy) {
        desdeRaton(mx);
    }

    @Override
    public boolean method_25404(int tecla, int scan, int mods) {
        if (tecla == 263 || tecla == 262) {
            poner(field_22753 + (tecla == 263 ? -1.0 : 1.0) / (field_22758 - 8));
            return true;
        }
        return false;
    }

    private void desdeRaton(double mx) {
        poner((mx - (method_46426() + 4)) / (field_22758 - 8));
    }

    private void poner(double v) {
        double antes = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, v));
        if (antes != field_22753) method_25344();
        method_25346();
    }

    @Override
    protected void method_48579(class_332 g, int mx, int my, float delta) {
        int x = method_46426(), y = method_46427();
        // Draws flat rectangles where Minecraft's slider draws its textures.
        g.method_25294(x, y, x + field_22758, y + field_22759, 0xFF333333);
        int px = x + (int) (field_22753 * (field_22758 - 8));
        g.method_25294(px, y, px + 8, y + field_22759, 0xFFA0A0A0);
        g.method_27534(class_310.method_1551().field_1772, method_25369(), x + field_22758 / 2,
                y + (field_22759 - 8) / 2, 0xFFFFFFFF);
    }
}
