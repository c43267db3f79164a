package net.meltevia.farmers.ui;

// Botones de las pantallas de la mod, todos pintados desde aquí.
//
// ESTILOS:
//   PRINCIPAL   → la acción principal; se enciende a rojo vivo con el hover.
//   SECUNDARIO  → solo marco, que se tiñe de oro con el hover.
//   DESTACADO   → relleno de color.
//   FANTASMA    → solo el texto; el fondo aparece con el hover.
public final class Boton {

    private Boton() {}

    public enum Estilo { PRINCIPAL, SECUNDARIO, DESTACADO, FANTASMA }

    /** Alto estándar de un botón. */
    public static final int ALTO = 16;

    /** Texto para pedir confirmación antes de una acción. */
    public static final String CONFIRMAR = "¿Seguro? Pulsa otra vez";

    /** La confirmación que cabe en el ancho dado: la completa o, si no cabe, la corta. */
    public static String confirmar(net.minecraft.class_327 f, int ancho) {
        // The 6 px match the margin pintar keeps when clipping text to w - 6, so the full prompt
        // is only chosen when it shows unclipped.
        return f.method_1727(CONFIRMAR) <= ancho - 6 ? CONFIRMAR : "¿Seguro?";
    }

    // Animación del hover: un valor 0..1 por clave que avanza con el tiempo real;
    // DURACION son los segundos que tarda en ir de 0 a 1.

    private static final java.util.Map<String, float[]> HOVER = new java.util.HashMap<>();
    /**
     * At 60 fps a full fade takes about 7 frames (0.12 × 60).
     */
    private static final float DURACION = 0.12f;

    /** Intensidad 0..1 del hover de un botón (0 fuera → 1 encima, y a la inversa). */
    public static float hover(String clave, boolean encima) {
        long ahora = System.nanoTime();
        float[] v = HOVER.get(clave);
        if (v == null) {
            // Clearing drops every running animation; each key then restarts at its end value on
            // its next call instead of fading.
            if (HOVER.size() > 600) HOVER.clear();   // que no crezca sin límite
            // A new key starts at its end value, so a button first seen under the mouse shows full
            // hover with no fade.
            HOVER.put(clave, v = new float[]{encima ? 1f : 0f, ahora});
            return v[0];
        }
        // dt is capped at 0.25 s, which still completes a fade in one step after a pause (0.25 /
        // 0.12 > 1); a 16 ms frame advances 0.133.
        float dt = Math.min(0.25f, (ahora - (long) v[1]) / 1e9f);
        v[1] = ahora;
        float paso = dt / DURACION;
        v[0] = encima ? Math.min(1f, v[0] + paso) : Math.max(0f, v[0] - paso);
        return v[0];
    }

    /** Hover por caja (x, y, ancho). */
    public static float hover(int x, int y, int w, boolean encima) { return hover(x + ":" + y + ":" + w, encima); }

    /** Un botón. {@code a} es la intensidad del hover (0..1) y {@code pulsado} lo hunde un píxel. */
    public static void pintar(net.minecraft.class_332 g, net.minecraft.class_327 f,
                              int x, int y, int w, int h, String texto,
                              Estilo estilo, boolean activo, float a, boolean pulsado) {
        // Paleta del estilo.
        int relleno, letra;
        // Colours are ARGB; relleno 0 is fully transparent and is only used where the frame branch
        // draws instead.
        switch (estilo) {
            case PRINCIPAL -> {                     // se enciende a rojo vivo
                int sobre = Tema.principal(0xFFC81E1E);
                relleno = Tema.mezclar(sobre, Tema.ROJO_VIVO, a);
                letra = Tema.sobre(relleno);
            }
            case DESTACADO -> {                     // relleno de color
                int col = Tema.secundario(0xFFE0AA12);
                int vivo = Tema.secundario(0xFFFFD95A);
                relleno = Tema.mezclar(col, vivo, a);
                letra = Tema.sobre(relleno, 0xFFFFFFFF);
            }
            case SECUNDARIO -> {                    // marco que se enciende
                relleno = 0;
                letra = Tema.mezclar(Tema.TEXTO_2, Marco.ORO, a);
            }
            default -> {                            // fantasma: solo el texto
                relleno = Tema.mezclar(0, Tema.fondo(0xFF1D1D1D), a);
                letra = Tema.mezclar(Tema.TEXTO_2, Tema.TEXTO, a);
            }
        }
        // A disabled button never sinks, and its text always uses TEXTO_3 whatever the style.
        int dy = (activo && pulsado) ? 1 : 0;
        if (!activo) letra = Tema.TEXTO_3;

        // Every disabled button is drawn as a frame, so a disabled PRINCIPAL looks like a
        // SECUNDARIO; FANTASMA with a == 0 draws no background at all.
        if (estilo == Estilo.SECUNDARIO || !activo) {
            // marco (el borde se tiñe de oro con el hover)
            int borde = activo ? Tema.mezclar(Marco.BORDE, Marco.ORO, a) : Marco.BORDE;
            // Outer rectangle in the border colour, then the fill inset 1 px, leaving a 1 px ring.
            Marco.redondo(g, x, y + dy, x + w, y + dy + h, borde);
            Marco.redondo(g, x + 1, y + dy + 1, x + w - 1, y + dy + h - 1,
                    activo ? Tema.mezclar(0xCC000000, Marco.PESTANA_ENCIMA, a) : 0xAA000000);
        } else if (estilo != Estilo.FANTASMA || a > 0) {
            // Relleno liso con un reflejo claro arriba y una sombra abajo.
            Marco.redondo(g, x, y + dy, x + w, y + dy + h, relleno);
            // The highlight mixes 22% white and the shadow 30% black, each 1 px tall and inset 3
            // px at the sides.
            g.method_25294(x + 3, y + dy + 1, x + w - 3, y + dy + 2,
                    Tema.mezclar(relleno, 0xFFFFFFFF, 0.22f));
            g.method_25294(x + 3, y + dy + h - 2, x + w - 3, y + dy + h - 1,
                    Tema.mezclar(relleno, 0xFF000000, 0.30f));
        }

        // El texto pasa por texto() y se recorta al ancho del botón.
        if (texto != null && !texto.isEmpty())
            Pintor.textoCentro(g, f, Pintor.recortar(f, texto(texto), w - 6), x + w / 2, y + dy + (h - 8) / 2, letra);
    }

    /** Atajo sin animación: hover 1 si está encima y activo. */
    public static void pintar(net.minecraft.class_332 g, net.minecraft.class_327 f,
                              int x, int y, int w, int h, String texto,
                              Estilo estilo, boolean activo, boolean encima) {
        // Hover snaps to 0 or 1 with no fade and the button never sinks; a disabled button gets 0
        // even under the mouse.
        pintar(g, f, x, y, w, h, texto, estilo, activo, activo && encima ? 1f : 0f, false);
    }

    // Siglas que se dejan tal cual y nombres propios que se escriben con su forma.

    private static final java.util.Map<String, String> SIGLAS = java.util.Map.ofEntries(
            java.util.Map.entry("MMR", "MMR"), java.util.Map.entry("IV", "IV"),
            java.util.Map.entry("IVS", "IVs"), java.util.Map.entry("EV", "EV"),
            java.util.Map.entry("EVS", "EVs"), java.util.Map.entry("PVP", "PvP"),
            java.util.Map.entry("PC", "PC"), java.util.Map.entry("ID", "ID"),
            java.util.Map.entry("MC", "MC"), java.util.Map.entry("OK", "OK"),
            java.util.Map.entry("HP", "HP"), java.util.Map.entry("XP", "XP"),
            java.util.Map.entry("GIF", "GIF"), java.util.Map.entry("PNG", "PNG"),
            java.util.Map.entry("URL", "URL"));

    /**
     * Keys must be lowercase: they are looked up with the lowercased word, while SIGLAS is looked
     * up with the word as written.
     */
    private static final java.util.Map<String, String> PROPIOS = java.util.Map.ofEntries(
            java.util.Map.entry("gotas", "Gotas"), java.util.Map.entry("gota", "Gota"),
            java.util.Map.entry("pokémon", "Pokémon"), java.util.Map.entry("farmermon", "Farmermon"),
            java.util.Map.entry("meltevia", "MelteVia"), java.util.Map.entry("blooddex", "BloodDex"),
            java.util.Map.entry("discord", "Discord"), java.util.Map.entry("minecraft", "Minecraft"),
            java.util.Map.entry("cobblemon", "Cobblemon"), java.util.Map.entry("diosesmon", "Diosesmon"),
            java.util.Map.entry("individual", "Individual"), java.util.Map.entry("dobles", "Dobles"),
            java.util.Map.entry("hardcore", "Hardcore"), java.util.Map.entry("bronce", "Bronce"),
            java.util.Map.entry("plata", "Plata"), java.util.Map.entry("oro", "Oro"),
            java.util.Map.entry("diamante", "Diamante"));

    /** Capitaliza un texto escrito todo en mayúsculas: mayúscula al principio y tras
     *  . ! ? :, minúsculas el resto, respetando siglas y nombres propios. Los textos
     *  con alguna minúscula, o sin letras mayúsculas, se devuelven tal cual. Los
     *  resultados se guardan en caché. */
    public static String texto(String t) {
        // null and empty strings come back as they are.
        if (t == null || t.isEmpty()) return t;
        boolean hayMinuscula = false, hayMayuscula = false;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // A single lowercase letter is enough to leave the text untouched, so mixed-case text
            // keeps its own casing.
            if (Character.isLowerCase(c)) { hayMinuscula = true; break; }
            if (Character.isUpperCase(c)) hayMayuscula = true;
        }
        // Solo los textos sin minúsculas y con alguna mayúscula.
        if (hayMinuscula || !hayMayuscula) return t;

        // The cache is checked after the case test, so only all-caps texts are ever stored.
        String guardado = CACHE.get(t);
        if (guardado != null) return guardado;

        StringBuilder out = new StringBuilder(t.length());
        boolean inicio = true;     // mayúscula al principio y tras .!?:
        int i = 0;
        while (i < t.length()) {
            char c = t.charAt(i);
            // Digits and other non-letters split words and pass through; only . ! ? : reopen a
            // capital, commas and spaces do not.
            if (!Character.isLetter(c)) {
                out.append(c);
                if (c == '.' || c == '!' || c == '?' || c == ':') inicio = true;
                i++;
                continue;
            }
            int j = i;
            while (j < t.length() && Character.isLetter(t.charAt(j))) j++;
            String palabra = t.substring(i, j);
            String minus = palabra.toLowerCase(java.util.Locale.ROOT);
            // Example: "RANGO ORO: PVP" becomes "Rango Oro: PvP".
            if (SIGLAS.containsKey(palabra)) out.append(SIGLAS.get(palabra));
            else if (PROPIOS.containsKey(minus)) out.append(PROPIOS.get(minus));
            else if (inicio) out.append(Character.toUpperCase(minus.charAt(0))).append(minus.substring(1));
            else out.append(minus);
            // An acronym or proper name at the start still uses up the capital, so the next word
            // stays lowercase.
            inicio = false;
            i = j;
        }
        String r = out.toString();
        // Past 2000 entries results are still returned but no longer stored; the cache is never
        // emptied.
        if (CACHE.size() < 2000) CACHE.put(t, r);
        return r;
    }

    private static final java.util.Map<String, String> CACHE = new java.util.HashMap<>();
}
