// Stand-in de Minecraft: class_465 (HandledScreen): pantalla de un contenedor con sus huecos.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    /** handler */
    protected final T field_2797;
    /** Inventario del jugador. */
    protected final class_1661 inventario;

    public class_465(T manejador, class_1661 inventario, class_2561 titulo) {
        super(titulo);
        this.field_2797 = manejador;
        this.inventario = inventario;
    }

    /** getScreenHandler */
    public T method_17577() { return field_2797; }

    @Override
    public boolean method_25421() { return false; }

    /** Apunta el título y los ítems de cada hueco. */
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        int x0 = (field_22789 - 176) / 2, y0 = (field_22790 - 166) / 2;
        g.method_51439(field_22793, field_22785, x0 + 8, y0 + 6, 0xFF404040, false);
        for (class_1735 h : field_2797.field_7761) {
            g.method_51427(h.method_7677(), x0 + h.field_7873, y0 + h.field_7872);
            g.method_51431(field_22793, h.method_7677(), x0 + h.field_7873, y0 + h.field_7872);
        }
    }
}
