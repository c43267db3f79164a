// Stand-in de Minecraft: class_2960 (Identifier) "espacio:ruta".
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    private final String espacio;
    private final String ruta;

    private class_2960(String espacio, String ruta) {
        if (!method_20209(espacio) || !method_20208(ruta)) {
            // This stub throws IllegalArgumentException, whereas Minecraft throws its own
            // InvalidIdentifierException.
            throw new IllegalArgumentException("Identificador no válido: " + espacio + ":" + ruta);
        }
        this.espacio = espacio;
        this.ruta = ruta;
    }

    /** of(namespace, path) */
    public static class_2960 method_60655(String espacio, String ruta) {
        return new class_2960(espacio, ruta);
    }

    /** of("ns:path"); sin ':' el espacio es minecraft. */
    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new class_2960("minecraft", id) : new class_2960(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }

    /** ofVanilla */
    public static class_2960 method_60656(String ruta) {
        return new class_2960("minecraft", ruta);
    }

    /** tryParse: null si no es válido. */
    public static class_2960 method_12829(String id) {
        try {
            return id == null ? null : method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** isPathValid */
    public static boolean method_20208(String ruta) {
        if (ruta == null) return false;
        for (int i = 0; i < ruta.length(); i++) {
            char c = ruta.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** isNamespaceValid */
    public static boolean method_20209(String ns) {
        if (ns == null || ns.isEmpty()) return false;
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** getPath */
    public String method_12832() { return ruta; }
    /** getNamespace */
    public String method_12836() { return espacio; }

    /** withPath */
    public class_2960 method_45136(String ruta) { return new class_2960(espacio, ruta); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 i && i.espacio.equals(espacio) && i.ruta.equals(ruta);
    }

    @Override
    public int hashCode() {
        return 31 * espacio.hashCode() + ruta.hashCode();
    }

    @Override
    public int compareTo(class_2960 o) {
        int c = ruta.compareTo(o.ruta);
        return c != 0 ? c : espacio.compareTo(o.espacio);
    }

    @Override
    public String toString() {
        return espacio + ":" + ruta;
    }
}
