// Stand-in de Minecraft: class_342 (TextFieldWidget): texto con cursor, largo máximo, aviso de
// cambios; escribe con charTyped y borra/mueve con keyPressed cuando tiene el foco.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private final class_327 letra;
    private String texto = "";
    private int largoMax = 32;
    private int cursor;
    private boolean conFondo = true;
    private boolean editable = true;
    private int colorEditable = 0xFFE0E0E0;
    private int colorNoEditable = 0xFF707070;
    private class_2561 pista;
    private Consumer<String> alCambiar;
    private Predicate<String> filtro = s -> true;

    public class_342(class_327 letra, int x, int y, int ancho, int alto, class_2561 mensaje) {
        this(letra, x, y, ancho, alto, null, mensaje);
    }

    public class_342(class_327 letra, int x, int y, int ancho, int alto, class_342 copiar, class_2561 mensaje) {
        super(x, y, ancho, alto, mensaje);
        this.letra = letra;
        if (copiar != null) method_1852(copiar.method_1882());
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> l) { this.alCambiar = l; }
    /** setTextPredicate */
    public void method_1890(Predicate<String> p) { this.filtro = p; }
    /** setMaxLength */
    public void method_1880(int n) {
        largoMax = n;
        if (texto.length() > n) { texto = texto.substring(0, n); cambiado(); }
    }
    /** setDrawsBackground */
    public void method_1858(boolean b) { conFondo = b; }
    /** drawsBackground */
    public boolean method_1851() { return conFondo; }
    /** setEditableColor */
    public void method_1868(int c) { colorEditable = c; }
    /** setUneditableColor */
    public void method_1860(int c) { colorNoEditable = c; }
    /** setEditable */
    public void method_1888(boolean b) { editable = b; }
    /** setPlaceholder */
    public void method_47404(class_2561 p) { pista = p; }
    /** setVisible */
    public void method_1862(boolean b) { field_22764 = b; }
    /** isVisible */
    public boolean method_1885() { return field_22764; }

    /** getText */
    public String method_1882() { return texto; }

    /** setText */
    public void method_1852(String s) {
        if (s == null || !filtro.test(s)) return;
        texto = s.length() > largoMax ? s.substring(0, largoMax) : s;
        cursor = texto.length();
        cambiado();
    }

    /** getCursor */
    public int method_1881() { return cursor; }
    /** setCursor */
    public void method_1883(int i, boolean shift) { cursor = Math.max(0, Math.min(texto.length(), i)); }
    /** setCursorToStart */
    public void method_1870(boolean shift) { cursor = 0; }
    /** setCursorToEnd */
    public void method_1872(boolean shift) { cursor = texto.length(); }

    /** write: pone el texto en el cursor, sin caracteres no válidos y sin pasar del largo máximo. */
    public void method_1867(String s) {
        StringBuilder limpio = new StringBuilder();
        for (char c : s.toCharArray()) if (valido(c)) limpio.append(c);
        String añadir = limpio.toString();
        int cabe = largoMax - texto.length();
        if (cabe <= 0) return;
        if (añadir.length() > cabe) añadir = añadir.substring(0, cabe);
        String nuevo = texto.substring(0, cursor) + añadir + texto.substring(cursor);
        if (!filtro.test(nuevo)) return;
        texto = nuevo;
        cursor += añadir.length();
        cambiado();
    }

    /** eraseCharacters: n<0 hacia atrás, n>0 hacia delante. */
    public void method_1878(int n) {
        int a = Math.max(0, Math.min(cursor, cursor + n));
        int b = Math.min(texto.length(), Math.max(cursor, cursor + n));
        if (a == b) return;
        String nuevo = texto.substring(0, a) + texto.substring(b);
        if (!filtro.test(nuevo)) return;
        texto = nuevo;
        cursor = a;
        cambiado();
    }

    /** isActive: visible, con el foco y editable. */
    public boolean method_20315() {
        return field_22764 && method_25370() && editable;
    }

    @Override
    public boolean method_25400(char c, int mods) {
        if (!method_20315()) return false;
        if (valido(c)) {
            method_1867(Character.toString(c));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int tecla, int scan, int mods) {
        if (!method_20315()) return false;
        boolean ctrl = (mods & 2) != 0;
        // Only these keys are handled, and there is no selection. Unlike Minecraft, Shift, Ctrl+A,
        // Ctrl+X and Ctrl+arrow word jumps do nothing here.
        switch (tecla) {
            case 259: method_1878(-1); return true;           // retroceso
            case 261: method_1878(1); return true;            // suprimir
            case 263: method_1883(cursor - 1, false); return true;
            case 262: method_1883(cursor + 1, false); return true;
            case 268: method_1870(false); return true;
            case 269: method_1872(false); return true;
            case 86:
                if (ctrl) { method_1867(class_310.method_1551().field_1774.method_1460()); return true; }
                return false;
            case 67:
                if (ctrl) { class_310.method_1551().field_1774.method_1455(texto); return true; }
                return false;
            default: return false;
        }
    }

    @Override
    public void method_25348(double mx, double my) {
        // Each character counts as ANCHO_LETRA wide, and the scroll offset of the shown text is
        // not added. Minecraft instead measures the visible text with the font to place the
        // cursor.
        int dentro = (int) Math.floor(mx) - method_46426() - (conFondo ? 4 : 0);
        method_1883(Math.max(0, dentro) / class_327.ANCHO_LETRA, false);
    }

    @Override
    protected void method_48579(class_332 g, int mx, int my, float delta) {
        int x = method_46426(), y = method_46427();
        if (conFondo) {
            g.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        }
        int tx = conFondo ? x + 4 : x;
        int ty = conFondo ? y + (field_22759 - 8) / 2 : y;
        int ancho = conFondo ? field_22758 - 8 : field_22758;
        if (texto.isEmpty()) {
            if (pista != null) g.method_51439(letra, pista, tx, ty, 0xFF707070, true);
            return;
        }
        // Scrolling here keeps at most ANCHO_LETRA-wide cells ending at the cursor. No cursor or
        // selection is drawn, unlike Minecraft.
        int caben = Math.max(1, ancho / class_327.ANCHO_LETRA);
        int desde = cursor > caben ? cursor - caben : 0;
        String visible = texto.substring(desde, Math.min(texto.length(), desde + caben));
        g.method_51433(letra, visible, tx, ty, editable ? colorEditable : colorNoEditable, true);
    }

    private static boolean valido(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    private void cambiado() {
        if (alCambiar != null) alCambiar.accept(texto);
    }
}
