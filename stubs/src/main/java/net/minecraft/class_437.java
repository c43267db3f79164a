// Stand-in de Minecraft: class_437 (Screen). Guarda sus hijos (widgets) y reparte el ratón y el
// teclado como el juego: el clic va al primer hijo que lo acepta (y se lleva el foco), las teclas y
// los caracteres al hijo con el foco, la rueda al hijo que está debajo; Escape cierra.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class class_437 implements class_364, class_4068 {

    /** Solo del stand-in: ganchos para los eventos de pantalla de Fabric (los pone el lanzador). */
    public static Consumer<class_437> antesDeIniciar = s -> {};
    public static Consumer<class_437> despuesDeIniciar = s -> {};
    public static Consumer<class_437> alQuitar = s -> {};
    public static Consumer<class_437> despuesDelTick = s -> {};

    /** title */
    protected final class_2561 field_22785;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** client */
    public class_310 field_22787;
    /** textRenderer */
    public class_327 field_22793;

    private final List<class_364> hijos = new ArrayList<>();
    private final List<class_4068> dibujables = new ArrayList<>();
    private final List<class_6379> elegibles = new ArrayList<>();
    private class_364 foco;
    private boolean arrastrando;

    public class_437(class_2561 titulo) {
        this.field_22785 = titulo;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    // ------------------------------------------------------------------ ciclo de vida

    /** init(client, width, height): la llama setScreen. */
    public final void method_25423(class_310 mc, int ancho, int alto) {
        this.field_22787 = mc;
        this.field_22793 = mc.field_1772;
        this.field_22789 = ancho;
        this.field_22790 = alto;
        antesDeIniciar.accept(this);
        method_37067();
        method_25395(null);
        method_25426();
        despuesDeIniciar.accept(this);
    }

    /** init */
    protected void method_25426() {}

    /** clearAndInit */
    protected void method_41843() {
        method_37067();
        method_25395(null);
        method_25426();
    }

    /** resize */
    public void method_25410(class_310 mc, int ancho, int alto) {
        method_25423(mc, ancho, alto);
    }

    /** tick */
    public void method_25393() {}

    /** removed */
    public void method_25432() {}

    /** onDisplayed */
    public void method_49589() {}

    /** shouldPause */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc */
    public boolean method_25422() { return true; }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** filesDragged */
    public void method_29638(List<Path> rutas) {}

    // ------------------------------------------------------------------ dibujo

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // The background call paints nothing in this stub; Minecraft draws a darkened or panorama
        // background.
        method_25420(g, mx, my, delta);
        for (class_4068 d : new ArrayList<>(dibujables)) d.method_25394(g, mx, my, delta);
    }

    /** renderBackground (no pinta nada). */
    public void method_25420(class_332 g, int mx, int my, float delta) {}

    /** renderWithTooltip */
    public void method_47413(class_332 g, int mx, int my, float delta) {
        // Draws no tooltip here, unlike Minecraft, which renders the pending tooltip after the
        // screen.
        method_25394(g, mx, my, delta);
    }

    // ------------------------------------------------------------------ hijos

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T w) {
        dibujables.add(w);
        return method_25429(w);
    }

    /** addDrawable */
    protected <T extends class_4068> T method_37060(T d) {
        dibujables.add(d);
        return d;
    }

    /** addSelectableChild */
    protected <T extends class_364 & class_6379> T method_25429(T w) {
        hijos.add(w);
        elegibles.add(w);
        return w;
    }

    /** remove */
    protected void method_37066(class_364 e) {
        if (e instanceof class_4068 d) dibujables.remove(d);
        if (e instanceof class_6379 s) elegibles.remove(s);
        hijos.remove(e);
        if (foco == e) foco = null;
    }

    /** clearChildren */
    protected void method_37067() {
        dibujables.clear();
        hijos.clear();
        elegibles.clear();
    }

    /** children */
    public List<? extends class_364> method_25396() {
        return hijos;
    }

    /** Lo que se dibuja (solo del stand-in, para el lanzador). */
    public List<class_4068> dibujables() {
        return dibujables;
    }

    // ------------------------------------------------------------------ foco

    /** getFocused */
    public class_364 method_25399() {
        return foco;
    }

    /** setFocused(Element) */
    public void method_25395(class_364 e) {
        if (foco == e) return;
        if (foco != null) foco.method_25365(false);
        if (e != null) e.method_25365(true);
        foco = e;
    }

    /** setInitialFocus(Element) */
    protected void method_48265(class_364 e) {
        method_25395(e);
    }


    @Override
    public void method_25365(boolean f) {}

    @Override
    public boolean method_25370() { return true; }

    /** isDragging */
    public boolean method_25397() { return arrastrando; }

    /** setDragging */
    public void method_25398(boolean b) { arrastrando = b; }

    /** hoveredElement */
    public Optional<class_364> method_19355(double x, double y) {
        for (class_364 e : hijos) if (e.method_25405(x, y)) return Optional.of(e);
        return Optional.empty();
    }

    // ------------------------------------------------------------------ entrada

    @Override
    public boolean method_25402(double x, double y, int boton) {
        for (class_364 e : new ArrayList<>(hijos)) {
            if (e.method_25402(x, y, boton)) {
                method_25395(e);
                if (boton == 0) method_25398(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double x, double y, int boton) {
        if (boton == 0 && arrastrando) {
            arrastrando = false;
            if (foco != null) return foco.method_25406(x, y, boton);
        }
        return method_19355(x, y).filter(e -> e.method_25406(x, y, boton)).isPresent();
    }

    @Override
    public boolean method_25403(double x, double y, int boton, double dx, double dy) {
        return foco != null && arrastrando && boton == 0 && foco.method_25403(x, y, boton, dx, dy);
    }

    @Override
    public boolean method_25401(double x, double y, double h, double v) {
        return method_19355(x, y).filter(e -> e.method_25401(x, y, h, v)).isPresent();
    }

    @Override
    public void method_16014(double x, double y) {}

    @Override
    public boolean method_25404(int tecla, int scan, int mods) {
        if (tecla == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // There is no Tab or arrow-key focus navigation here; Minecraft's Screen handles those
        // before passing keys to the focused child.
        return foco != null && foco.method_25404(tecla, scan, mods);
    }

    @Override
    public boolean method_16803(int tecla, int scan, int mods) {
        return foco != null && foco.method_16803(tecla, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        return foco != null && foco.method_25400(c, mods);
    }

    @Override
    public boolean method_25405(double x, double y) {
        return true;
    }

    // ------------------------------------------------------------------ modificadores

    /** hasControlDown */
    public static boolean method_25441() {
        // Checks the Ctrl keys on every system, and the window handle 0 is ignored by the stubbed
        // lookup. On macOS, Minecraft checks the Super keys instead.
        return class_3675.method_15987(0, 341) || class_3675.method_15987(0, 345);
    }

    /** hasShiftDown */
    public static boolean method_25442() {
        return class_3675.method_15987(0, 340) || class_3675.method_15987(0, 344);
    }

    /** hasAltDown */
    public static boolean method_25443() {
        return class_3675.method_15987(0, 342) || class_3675.method_15987(0, 346);
    }
}
