// Stand-in de Minecraft: class_309 (Keyboard). Portapapeles en memoria y la entrada de teclas:
// con una pantalla abierta la tecla va a su keyPressed; sin pantalla, a los atajos (class_304).
package net.minecraft;

public class class_309 {
    private final class_310 cliente;
    private String portapapeles = "";

    public class_309(class_310 cliente) {
        this.cliente = cliente;
    }

    /** getClipboard */
    public String method_1460() { return portapapeles; }
    /** setClipboard */
    public void method_1455(String s) { portapapeles = s == null ? "" : s; }

    /** onKey(window, key, scancode, action, modifiers): action 1 = pulsar, 0 = soltar, 2 = repetir. */
    public void method_1466(long ventana, int tecla, int scan, int accion, int mods) {
        class_3675.class_306 k = class_3675.method_15985(tecla, scan);
        if (accion == 0) {
            class_3675.pulsadas.remove(tecla);
            class_304.method_1416(k, false);
            if (cliente.field_1755 != null) cliente.field_1755.method_16803(tecla, scan, mods);
            return;
        }
        class_3675.pulsadas.add(tecla);
        class_437 p = cliente.field_1755;
        if (p != null) {
            p.method_25404(tecla, scan, mods);
        } else if (accion == 1) {
            class_304.method_1416(k, true);
            class_304.method_1420(k);
        }
    }

    /** onChar(window, codePoint, modifiers) */
    public void method_1457(long ventana, int codigo, int mods) {
        class_437 p = cliente.field_1755;
        if (p == null) return;
        for (char c : Character.toChars(codigo)) p.method_25400(c, mods);
    }
}
