// Stand-in de Minecraft: class_339 (ClickableWidget): posición, tamaño, mensaje, activo/visible y
// el clic con el botón izquierdo. Al dibujarse con el ratón encima apunta su ayuda.
package net.minecraft;

/**
 * This widget double keeps position, size, message, focus and tooltip, and routes left-button
 * presses to onClick. It draws nothing itself beyond calling renderWidget, and it records its
 * tooltip while the mouse is over it.
 */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    private int x, y;
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    /** hovered */
    protected boolean field_22762;
    private class_2561 mensaje;
    private boolean foco;
    private class_7919 ayuda;

    public class_339(int x, int y, int ancho, int alto, class_2561 mensaje) {
        this.x = x;
        this.y = y;
        this.field_22758 = ancho;
        this.field_22759 = alto;
        this.mensaje = mensaje;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        if (!field_22764) return;
        field_22762 = mx >= x && my >= y && mx < x + field_22758 && my < y + field_22759;
        method_48579(g, mx, my, delta);
        if (field_22762 && ayuda != null) {
            g.method_51447(class_310.method_1551().field_1772, ayuda.method_47405(class_310.method_1551()), mx, my);
        }
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 g, int mx, int my, float delta);

    /** onClick */
    public void method_25348(double x, double y) {}

    /** onRelease */
    public void method_25357(double x, double y) {}

    /** onDrag */
    protected void method_25349(double x, double y, double dx, double dy) {}

    /** isValidClickButton */
    protected boolean method_25351(int boton) {
        return boton == 0;
    }

    /** clicked */
    protected boolean method_25361(double mx, double my) {
        return field_22763 && field_22764 && mx >= x && my >= y && mx < x + field_22758 && my < y + field_22759;
    }

    @Override
    public boolean method_25402(double mx, double my, int boton) {
        if (!field_22763 || !field_22764 || !method_25351(boton) || !method_25361(mx, my)) return false;
        // The game plays the click sound through playDownSound before onClick; this stub skips
        // that call.
        method_25348(mx, my);
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int boton) {
        if (!method_25351(boton)) return false;
        method_25357(mx, my);
        return true;
    }

    @Override
    public boolean method_25403(double mx, double my, int boton, double dx, double dy) {
        if (!method_25351(boton)) return false;
        method_25349(mx, my, dx, dy);
        return true;
    }

    @Override
    public boolean method_25405(double mx, double my) {
        return field_22763 && field_22764 && mx >= x && my >= y && mx < x + field_22758 && my < y + field_22759;
    }

    @Override
    public void method_25365(boolean foco) { this.foco = foco; }
    @Override
    public boolean method_25370() { return foco; }

    /** isHovered */
    public boolean method_49606() { return field_22762; }
    /** isSelected: encima o con el foco. */
    public boolean method_25367() { return field_22762 || foco; }
    /** isNarratable / isActive */
    public boolean method_37303() { return field_22764 && field_22763; }

    /** getMessage */
    public class_2561 method_25369() { return mensaje; }
    /** setMessage */
    public void method_25355(class_2561 m) { this.mensaje = m; }
    /** setTooltip */
    public void method_47400(class_7919 t) { this.ayuda = t; }
    /** getTooltip */
    public class_7919 method_51254() { return ayuda; }

    /** getX */
    public int method_46426() { return x; }
    /** getY */
    public int method_46427() { return y; }
    /** setX */
    public void method_46421(int x) { this.x = x; }
    /** setY */
    public void method_46419(int y) { this.y = y; }
    /** setPosition */
    public void method_48229(int x, int y) { this.x = x; this.y = y; }
    /** getWidth */
    public int method_25368() { return field_22758; }
    /** getHeight */
    public int method_25364() { return field_22759; }
    /** setWidth */
    public void method_25358(int w) { this.field_22758 = w; }
    /** setHeight */
    public void method_53533(int h) { this.field_22759 = h; }
    /** setDimensions */
    public void method_55445(int w, int h) { this.field_22758 = w; this.field_22759 = h; }
    /** getRight */
    public int method_55442() { return x + field_22758; }
    /** getBottom */
    public int method_55443() { return y + field_22759; }

    /** playDownSound (en el stand-in, nada) */
    public void method_25354(class_1144 sonidos) {}
}
