package net.meltevia.farmers;

import com.google.gson.JsonObject;

import net.minecraft.class_310;

/** Comprueba contra el servidor si el jugador puede usar el modo (miembro del clan),
 *  y lo vuelve a comprobar a ratos. */
public final class Acceso {
    public enum Estado { DESCONOCIDO, SIN_VINCULAR, NO_MIEMBRO, MIEMBRO, SIN_CONEXION }

    /** Cada cuánto se vuelve a comprobar con el jugador ya dentro. */
    private static final long CADA = 5 * 60_000L;
    private static final long REINTENTO = 15_000L;

    private static volatile Estado estado = Estado.DESCONOCIDO;
    private static volatile boolean farmer = false;
    private static volatile boolean gestor = false;
    private static volatile String aviso = null;
    private static volatile String discord = null;
    private static volatile long comprobadoEn = 0;
    private static volatile long intentadoEn = 0;
    private static volatile boolean enCurso = false;

    private Acceso() {}

    /**
     * Having no token overrides whatever was stored, so an old MIEMBRO is never reported once the
     * token is gone.
     */
    public static Estado estado() { return Config.vinculado() ? estado : Estado.SIN_VINCULAR; }
    public static boolean miembro() { return estado() == Estado.MIEMBRO; }
    /**
     * The farmer and gestor flags only count while the state is MIEMBRO, and they keep their last
     * values after a failed check.
     */
    public static boolean farmer() { return miembro() && farmer; }
    public static boolean gestor() { return miembro() && gestor; }
    public static String aviso() { return aviso; }
    public static String discord() { return discord; }

    /** Comprueba el acceso ahora. Silencioso. */
    public static void comprobar() {
        if (!Config.vinculado()) { estado = Estado.SIN_VINCULAR; return; }
        // Only one request at a time: enCurso is cleared only when the answer is handled.
        if (enCurso) return;
        enCurso = true;
        // The attempt time is stamped before the request, so REINTENTO in tick counts from the
        // attempt, not from the answer.
        intentadoEn = System.currentTimeMillis();
        Api.get("yo").thenAccept(r -> class_310.method_1551().execute(() -> {
            enCurso = false;
            if (r.ok()) {
                JsonObject j = r.json();
                // Sin el campo se da por miembro.
                boolean esMiembro = !j.has("miembro") || j.get("miembro").getAsBoolean();
                // A missing flag means false, unlike "miembro", which defaults to true.
                farmer = j.has("farmer") && j.get("farmer").getAsBoolean();
                gestor = j.has("gestor") && j.get("gestor").getAsBoolean();
                discord = j.has("discord") && !j.get("discord").isJsonNull() ? j.get("discord").getAsString() : null;
                aviso = j.has("aviso_miembro") && !j.get("aviso_miembro").isJsonNull() ? j.get("aviso_miembro").getAsString() : null;
                estado = esMiembro ? Estado.MIEMBRO : Estado.NO_MIEMBRO;
                // Only a successful answer moves comprobadoEn, so after a failure a member is
                // retried every REINTENTO until one succeeds.
                comprobadoEn = System.currentTimeMillis();
            } else if (r.noVinculado()) {
                // Esta cuenta ya no está vinculada en el servidor.
                Config.token(null);
                estado = Estado.SIN_VINCULAR;
                aviso = null;
            } else if (estado != Estado.MIEMBRO) {
                // Si ya estaba dentro, un fallo de red no le echa.
                estado = Estado.SIN_CONEXION;
                aviso = r.error();
            }
        }));
    }

    public static void tick() {
        if (!Config.vinculado()) { estado = Estado.SIN_VINCULAR; return; }
        long ahora = System.currentTimeMillis();
        boolean pendiente = estado == Estado.DESCONOCIDO || estado == Estado.SIN_VINCULAR || estado == Estado.SIN_CONEXION;
        // Unresolved states retry every 15 s; a member is checked again only when both CADA and
        // REINTENTO have elapsed.
        if (pendiente && ahora - intentadoEn > REINTENTO) comprobar();
        else if (ahora - comprobadoEn > CADA && ahora - intentadoEn > REINTENTO) comprobar();
    }

    /** Tras (des)vincular. */
    public static void reiniciar() {
        // Dropping to DESCONOCIDO means a network failure on the new check shows SIN_CONEXION
        // instead of keeping the previous membership.
        estado = Config.vinculado() ? Estado.DESCONOCIDO : Estado.SIN_VINCULAR;
        // With intentadoEn at zero, tick does not wait REINTENTO if this call is skipped because a
        // request is still running.
        intentadoEn = 0;
        comprobar();
    }
}
