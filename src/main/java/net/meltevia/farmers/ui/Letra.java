package net.meltevia.farmers.ui;

/** Elección de la letra de las pantallas de la mod: la fuente del juego o una de
 *  las fuentes propias {@code meltevia:<archivo>}. */
public final class Letra {

    private Letra() {}

    public enum Opcion {
        MINECRAFT("Minecraft", null, "La de siempre del juego"),
        PIXELIFY("Pixelify Sans", "pixelify", "Redondeada y fácil de leer"),
        SILKSCREEN("Silkscreen", "silkscreen", "Cuadrada, en mayúsculas pequeñas"),
        PRESS_START("Press Start 2P", "pressstart", "De consola clásica, grande"),
        VT323("VT323", "vt323", "De terminal antigua, estrecha"),
        JERSEY("Jersey 10", "jersey", "Gruesa y con fuerza"),
        TINY5("Tiny5", "tiny5", "Muy pequeña y limpia");

        public final String nombre;
        public final String archivo;      // id de la fuente: meltevia:<archivo>; null = la del juego
        public final String descripcion;

        Opcion(String nombre, String archivo, String descripcion) {
            this.nombre = nombre;
            this.archivo = archivo;
            this.descripcion = descripcion;
        }
    }

    private static Opcion actual = Opcion.MINECRAFT;
    /** Caché de las fuentes creadas, una por opción; se vacía si el juego cambia su fuente. */
    private static final java.util.Map<Opcion, net.minecraft.class_327> FUENTES = new java.util.EnumMap<>(Opcion.class);
    private static net.minecraft.class_327 base;

    public static Opcion actual() { return actual; }
    /** Aplica desde la config (sin guardar). */
    public static void cargar(String nombre) {
        // Matching ignores case, so "pixelify" selects PIXELIFY; a null name throws
        // NullPointerException, which is not caught.
        try { actual = Opcion.valueOf(nombre.toUpperCase(java.util.Locale.ROOT)); }
        catch (IllegalArgumentException e) { actual = Opcion.MINECRAFT; }     // nombre desconocido: la del juego
    }
    /** Cambia en vivo y guarda. */
    public static void elegir(Opcion o) { actual = o; net.meltevia.farmers.Config.guardar(); }

    /** La fuente de la opción activa. */
    public static net.minecraft.class_327 fuente() { return fuente(actual); }

    /** La fuente de una opción concreta, sin depender de la activa. */
    public static net.minecraft.class_327 fuente(Opcion o) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // MINECRAFT bypasses the cache and always returns the game's current font.
        if (o.archivo == null) return mc.field_1772;
        // Si el juego ha creado otra fuente, la caché ya no vale.
        if (base != mc.field_1772) { FUENTES.clear(); base = mc.field_1772; }
        // Built once per option until the next clear; it reuses the game font's lookup function
        // and only swaps the default style's id.
        return FUENTES.computeIfAbsent(o, k -> {
            java.util.function.Function<net.minecraft.class_2960, net.minecraft.class_377> fuentes =
                    ((net.meltevia.farmers.mixin.AccesoFuente) mc.field_1772).meltevia$fuentes();
            // With archivo "pixelify" the id is meltevia:pixelify.
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("meltevia", k.archivo);
            // La fuente por defecto se redirige a la propia; el resto de ids sigue igual.
            return new net.minecraft.class_327(
                    r -> fuentes.apply(net.minecraft.class_2583.field_24359.equals(r) ? id : r), false);
        });
    }
}
