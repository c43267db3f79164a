// Stand-in de Minecraft: class_3675 (InputUtil): teclas por código GLFW. Las teclas que el lanzador
// mantiene pulsadas (Ctrl, Mayús...) van en {@link #pulsadas}.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    /** Solo del stand-in: códigos GLFW de las teclas que están pulsadas ahora. */
    public static final Set<Integer> pulsadas = ConcurrentHashMap.newKeySet();

    /** UNKNOWN_KEY */
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    /** isKeyPressed(handle, code) */
    public static boolean method_15987(long ventana, int codigo) {
        // Ignores the window handle and reads only the set filled by the launcher; Minecraft asks
        // GLFW whether the key is down.
        return pulsadas.contains(codigo);
    }

    /** setCursorParameters (sin ventana, nada). */
    public static void method_15984(long ventana, int modo, double x, double y) {
    }

    /** fromKeyCode */
    public static class_306 method_15985(int codigo, int scan) {
        return codigo == -1 ? class_307.field_1671.method_1447(scan) : class_307.field_1668.method_1447(codigo);
    }

    /** fromTranslationKey */
    public static class_306 method_15981(String clave) {
        for (class_307 t : class_307.values()) {
            for (class_306 k : t.claves.values()) if (k.clave.equals(clave)) return k;
        }
        // After the names already created, only keyboard codes 32 to 348 are tried. A name that
        // still does not match gives UNKNOWN_KEY here, where Minecraft throws
        // IllegalArgumentException.
        for (int c = 32; c < 349; c++) {
            class_306 k = class_307.field_1668.method_1447(c);
            if (k.clave.equals(clave)) return k;
        }
        return field_16237;
    }

    /** InputUtil.Type */
    public enum class_307 {
        field_1668("key.keyboard"), field_1671("scancode"), field_1672("key.mouse");

        private final String prefijo;
        private final Map<Integer, class_306> claves = new HashMap<>();

        class_307(String prefijo) { this.prefijo = prefijo; }

        /** createFromCode */
        public synchronized class_306 method_1447(int codigo) {
            // Sin computeIfAbsent: nombre() puede iniciar class_3675, que crea UNKNOWN_KEY en este mismo mapa.
            class_306 k = claves.get(codigo);
            if (k == null) {
                String n = prefijo + "." + nombre(this, codigo);
                k = claves.get(codigo);
                if (k == null) claves.put(codigo, k = new class_306(n, this, codigo));
            }
            return k;
        }
    }

    /** InputUtil.Key */
    public static final class class_306 {
        private final String clave;
        private final class_307 tipo;
        private final int codigo;

        class_306(String clave, class_307 tipo, int codigo) {
            this.clave = clave;
            this.tipo = tipo;
            this.codigo = codigo;
        }

        /** getCode */
        public int method_1444() { return codigo; }
        /** getCategory */
        public class_307 method_1442() { return tipo; }
        /** getTranslationKey */
        public String method_1441() { return clave; }

        /** getLocalizedText: la letra, el número o el nombre de la tecla. */
        public class_2561 method_27445() {
            // The text is built here instead of Minecraft's translation or GLFW key-name lookup.
            // For example, code 266 is named "page.up" and becomes "Page Up".
            if (codigo == -1) return class_2561.method_43470("Sin asignar");
            if (tipo == class_307.field_1672) return class_2561.method_43470("Botón " + (codigo + 1));
            String n = nombre(tipo, codigo);
            if (n.length() == 1) return class_2561.method_43470(n.toUpperCase());
            StringBuilder sb = new StringBuilder();
            for (String p : n.split("[._]")) {
                if (p.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
            }
            return class_2561.method_43470(sb.toString());
        }

        @Override
        public String toString() { return clave; }
    }

    private static String nombre(class_307 tipo, int c) {
        if (c == -1) return "unknown";
        if (tipo != class_307.field_1668) return String.valueOf(c);
        if (c >= 65 && c <= 90) return String.valueOf((char) (c + 32));
        if (c >= 48 && c <= 57) return String.valueOf((char) c);
        if (c >= 290 && c <= 314) return "f" + (c - 289);
        if (c >= 320 && c <= 329) return "keypad." + (c - 320);
        return switch (c) {
            case 32 -> "space"; case 39 -> "apostrophe"; case 44 -> "comma"; case 45 -> "minus";
            case 46 -> "period"; case 47 -> "slash"; case 59 -> "semicolon"; case 61 -> "equal";
            case 91 -> "left.bracket"; case 92 -> "backslash"; case 93 -> "right.bracket"; case 96 -> "grave.accent";
            case 256 -> "escape"; case 257 -> "enter"; case 258 -> "tab"; case 259 -> "backspace";
            case 260 -> "insert"; case 261 -> "delete"; case 262 -> "right"; case 263 -> "left";
            case 264 -> "down"; case 265 -> "up"; case 266 -> "page.up"; case 267 -> "page.down";
            case 268 -> "home"; case 269 -> "end"; case 280 -> "caps.lock"; case 335 -> "keypad.enter";
            case 331 -> "keypad.divide"; case 332 -> "keypad.multiply"; case 333 -> "keypad.subtract";
            case 334 -> "keypad.add"; case 340 -> "left.shift"; case 341 -> "left.control";
            case 342 -> "left.alt"; case 344 -> "right.shift"; case 345 -> "right.control"; case 346 -> "right.alt";
            default -> String.valueOf(c);
        };
    }
}
