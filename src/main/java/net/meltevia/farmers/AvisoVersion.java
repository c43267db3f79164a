package net.meltevia.farmers;

import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_5250;

/**
 * Te avisa cuando hay una versión nueva del mod. La comprueba sola cada media
 * hora de juego (la primera, poco después de entrar a un servidor) y también a
 * petición.
 *
 * <p>No se molesta en vano: la versión ya avisada no vuelve a avisarse sola
 * mientras sigas en el mismo servidor, y hay versión nueva solo si la web dice
 * una versión Y es más que la tuya.
 */
public final class AvisoVersion {

    private AvisoVersion() {}

    /** Media hora a este ritmo (20 vueltas por segundo). */
    private static final int INTERVALO = 20 * 60 * 30;
    /**
     * 15 * 20 = 300 ticks, about 15 seconds. Starting the counter at INTERVALO - PRIMERA makes the
     * first automatic check fire 300 ticks after a reset, not a full half hour (36000 ticks).
     */
    private static final int PRIMERA = 15 * 20;

    private static int ticks = INTERVALO - PRIMERA;
    private static boolean enCurso = false;
    private static String avisada = null;

    /** Al entrar a un servidor. */
    public static void reiniciar() {
        ticks = INTERVALO - PRIMERA;
        avisada = null;
    }

    /** Cada vuelta: consulta sola cuando se cumple el intervalo. */
    public static void tick(class_310 mc) {
        // The counter is frozen while there is no field_1724 or while a query is in flight, so
        // automatic queries never overlap.
        if (mc.field_1724 == null || enCurso) return;
        if (++ticks >= INTERVALO) {
            ticks = 0;
            consultar(false);
        }
    }

    /** A petición: pregunta y explica también el "estás al día". */
    public static void comprobarAhora() {
        Mensajes.info("Tienes el mod MelteVia " + MelteViaFarmers.version()
                + ". Mirando si hay una versión nueva…");
        consultar(true);
    }

    private static void consultar(boolean pedido) {
        enCurso = true;
        Api.get("version", parametros()).thenAccept(r -> class_310.method_1551().execute(() -> {
            // Cleared before any early return. Otherwise the periodic check would stay blocked.
            enCurso = false;
            if (!r.ok()) {
                if (pedido) Mensajes.error(r.error());
                return;
            }
            JsonObject j = r.json();
            String web = texto(j, "version");
            // An empty or equal/older web version counts as "up to date".
            boolean haynueva = !web.isEmpty()
                    && comparar(web, MelteViaFarmers.version()) > 0;
            if (!haynueva) {
                if (pedido) Mensajes.exito("Tienes la última versión"
                        + (web.isEmpty() ? "." : " (" + web + ").")
                        + (Config.actualizarSolo() ? ""
                        : " La actualización automática está apagada: /bd actualizacion si la enciende."));
                return;
            }
            // Automatic checks never repeat a version already announced on this server. A manual
            // check always announces it again. reiniciar clears avisada on each join.
            if (!pedido && web.equals(avisada)) return;
            avisada = web;
            if (Actualizador.seEncarga(web, texto(j, "url"), texto(j, "firma"))) {
                avisarAutomatica(web, texto(j, "novedades"));
            } else {
                avisar(web, texto(j, "url"), texto(j, "pagina"), texto(j, "novedades"));
            }
        }));
    }

    /** Ya está bajándola o descargada sola: avisar, no mandar a buscarla. */
    private static void avisarAutomatica(String web, String novedades) {
        boolean lista = Actualizador.lista(web);
        Mensajes.chat(class_2561.method_43470("⬆ Versión nueva del mod: " + web
                        + " (tienes " + MelteViaFarmers.version() + "). ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(lista
                                ? "Ya está descargada: se instala sola al cerrar Minecraft."
                                : "Se está descargando sola; se instalará al cerrar Minecraft.")
                        .method_27692(class_124.field_1054)));
        novedades(novedades);
    }

    private static void novedades(String novedades) {
        if (novedades.isBlank()) return;
        int n = 0;
        // Stripping \r keeps CRLF text from leaving a trailing \r on each line.
        for (String l : novedades.replace("\r", "").split("\n")) {
            // n++ only runs for non-blank lines because of the short-circuit. So at most 4
            // non-blank lines are shown, and blank lines never use up that limit.
            if (l.isBlank() || n++ >= 4) continue;
            Mensajes.chat(class_2561.method_43470("   " + l.trim()).method_27692(class_124.field_1080));
        }
    }

    private static void avisar(String web, String url, String pagina, String novedades) {
        class_310 mc = class_310.method_1551();

        class_5250 linea = class_2561.method_43470("⬆ Hay una versión nueva del mod: "
                        + web + " (tienes " + MelteViaFarmers.version() + "). ")
                .method_27692(class_124.field_1065);
        if (!url.isEmpty()) linea.method_10852(Mensajes.enlace("[DESCARGAR]", url));
        if (!pagina.isEmpty()) linea.method_10852(class_2561.method_43470(" "))
                .method_10852(Mensajes.enlace("[VER EN LA WEB]", pagina));
        Mensajes.chat(linea);
        novedades(novedades);

        Mensajes.chat(class_2561.method_43470(
                        "   Ponlo en tu carpeta mods, borra el anterior y reinicia Minecraft. ")
                .method_27692(class_124.field_1063)
                .method_10852(Mensajes.boton("[ABRIR CARPETA MODS]", "/bd mods",
                        "Abre la carpeta mods de este Minecraft", class_124.field_1075)));

        Mensajes.toast("Mod MelteVia " + web, "Hay una versión nueva: mira el chat");
        // The sound is only played when field_1724 is non-null.
        if (mc.field_1724 != null) {
            mc.method_1483().method_4873(class_1109
                    .method_47978(class_3417.field_14622, 1.4F));
        }
    }

    /** Tu nick como parámetro de la consulta, solo si tiene forma de nick válido. */
    static Map<String, String> parametros() {
        try {
            String nick = class_310.method_1551().method_1548().method_1676();
            // 2 to 16 letters, digits or underscores. Anything else, or any Throwable while
            // reading it, sends the query without a nick.
            return nick != null && nick.matches("[A-Za-z0-9_]{2,16}")
                    ? Map.of("nick", nick) : Map.of();
        } catch (Throwable t) {
            return Map.of();
        }
    }

    private static String texto(JsonObject o, String clave) {
        // A missing key or a JSON null gives "", which callers treat as "absent".
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsString() : "";
    }

    /** Compara versiones "1.2.3": <0 si a es más antigua, 0 igual, >0 si más nueva. */
    static int comparar(String a, String b) {
        // Parts split on '.', '+' or '-'. Missing or non-numeric parts count as 0. So "1.10" >
        // "1.9", "1.2" equals "1.2.0", and "1.2.3-beta" equals "1.2.3". A local "?" parses as 0,
        // so any numeric web version is newer.
        String[] x = a.split("[.+-]");
        String[] y = b.split("[.+-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(numero(x, i), numero(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int numero(String[] p, int i) {
        try {
            return i < p.length ? Integer.parseInt(p[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
