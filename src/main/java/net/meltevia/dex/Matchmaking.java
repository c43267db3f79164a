/*
 * Client-side state machine for a ranked matchmaking queue, kept in static fields and driven by a
 * remote API. search, cancel, accept, decline and refresh each send one request through run. run
 * marks the class busy and, when the request completes, hands the result to execute on the
 * class_310 instance, which either records an error or passes the JSON to apply. apply maps the
 * server's "state" to IDLE, QUEUED, PROPOSAL or MATCHED, copies the queue and opponent details,
 * and announces a proposal or match only when it first enters that state. tick polls while not
 * idle, and onDisconnect and onRankedBattleConfirmed reset the state.
 */
package net.meltevia.dex;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

/**
 * Cola de emparejamiento clasificatoria. El modo (individual/dobles/hardcore)
 * y el ámbito (solo tu clan / global) se eligen antes de buscar. El cliente
 * sondea el estado y avisa al emparejar.
 */
public final class Matchmaking {

    private Matchmaking() {}

    public enum State { IDLE, QUEUED, PROPOSAL, MATCHED }

    /**
     * These fields are shared by every caller. They are written from apply inside the execute
     * callback and read through the getters.
     */
    private static State state = State.IDLE;
    private static String mode = "singles";
    private static String scope = "clan";
    private static String opponentClan = "";
    private static int queueSize;
    private static String opponentName = "";
    private static int opponentMmr;
    private static long matchDeadline;
    private static String error;
    /**
     * Only one tracked request runs at a time: search, refresh, accept and decline return early
     * while busy is set. cancel does not check busy.
     */
    private static boolean busy;
    private static int ticks;
    private static int rankedToday = -1;
    private static int rankedTodayDoubles = -1;
    private static int rankedTodayHardcore = -1;
    /**
     * Stays at 10 until an idle response reports "ranked_limit".
     */
    private static int rankedLimit = 10;

    private static String tier = "";
    private static String opponentTier = "";
    private static int widenIn = -1;
    private static boolean offerPending;
    private static int proposalId;
    private static long proposalDeadline;

    public static State state() { return state; }
    public static int queueSize() { return queueSize; }
    public static String opponentName() { return opponentName; }
    public static int opponentMmr() { return opponentMmr; }
    public static String error() { return error; }
    public static boolean busy() { return busy; }
    /** -1 = aún no consultado; si no, clasificatorias jugadas hoy por modo. */
    public static int rankedToday() { return rankedToday; }
    public static int rankedTodayDoubles() { return rankedTodayDoubles; }
    public static int rankedTodayHardcore() { return rankedTodayHardcore; }
    public static String tier() { return tier; }
    public static String opponentTier() { return opponentTier; }
    /** Valor "widen_in" de la cola según el servidor; -1 si no se conoce. */
    public static int widenIn() { return widenIn; }
    /** El servidor tiene pendiente ofrecerte rivales de otros rangos. */
    public static boolean offerPending() { return offerPending; }
    public static long proposalSecondsLeft() {
        // Integer division floors the remaining time and Math.max keeps it from going negative.
        // For example, 12.9 s left shows as 12.
        return Math.max(0, (proposalDeadline - System.currentTimeMillis()) / 1000);
    }
    public static void accept() {
        Dex mod = Dex.get();
        // Acts only on a live proposal with no request in flight, and sends the proposalId stored
        // by apply.
        if (mod == null || state != State.PROPOSAL || busy) return;
        run(mod.api().queueAccept(proposalId));
    }
    public static void decline() {
        Dex mod = Dex.get();
        if (mod == null || state != State.PROPOSAL || busy) return;
        run(mod.api().queueDecline(proposalId));
    }

    public static String mode() { return mode; }
    public static String scope() { return scope; }
    public static void setScope(String s) {
        // Scope can change only while idle, and any value other than "global" becomes "clan".
        if (state == State.IDLE) scope = "global".equals(s) ? "global" : "clan";
    }
    public static String opponentClan() { return opponentClan; }
    /** Nombre visible del modo. */
    public static String modeLabel(String m) {
        // Any mode other than "doubles" or "hardcore", including null, falls back to the singles
        // label.
        return "doubles".equals(m) ? "Dobles" : "hardcore".equals(m) ? "Hardcore" : "Individual";
    }

    /** Tipo de batalla que se debe jugar en el modo dado. */
    public static String battleLabel(String m) {
        return "doubles".equals(m) ? "DOBLE" : "hardcore".equals(m) ? "INDIVIDUAL sin legendarios" : "INDIVIDUAL";
    }

    public static int rankedLimit() { return rankedLimit; }
    public static long secondsLeft() {
        return Math.max(0, (matchDeadline - System.currentTimeMillis()) / 1000);
    }

    /** Dirección del servidor actual; null si no hay servidor o es local. */
    private static String serverAddress() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        var server = mc.method_1558();
        if (server == null || mc.method_1542()) return null;
        return server.field_3761;
    }

    public static void search() {
        search(mode);
    }

    /** Busca combate para el modo pedido, respetando el ámbito elegido. */
    public static void search(String wanted) {
        // The mode is stored before the busy, server and link checks, so a refused search still
        // changes the selected mode. Unknown values become "singles".
        mode = ("doubles".equals(wanted) || "hardcore".equals(wanted)) ? wanted : "singles";
        Dex mod = Dex.get();
        if (busy || mod == null) return;
        String server = serverAddress();
        // Missing-server and unlinked cases only set error; no request is sent and busy stays
        // false.
        if (server == null) {
            error = "Entra al servidor de Minecraft del clan para buscar partida.";
            return;
        }
        if (!mod.config().linked()) {
            error = "Primero vincula tu Minecraft: /bd vincular CÓDIGO";
            return;
        }
        // Hardcore: la cola se envía con las especies del equipo.
        com.google.gson.JsonArray party = null;
        // Only hardcore sends the party: the "species" element of each non-null member's Snapshot.
        // Other modes pass null.
        if ("hardcore".equals(mode)) {
            party = new com.google.gson.JsonArray();
            for (com.cobblemon.mod.common.pokemon.Pokemon p : net.meltevia.dex.Dex.party()) {
                if (p != null) party.add(Snapshot.of(p).get("species"));
            }
        }
        run(mod.api().queueJoin(server, mode, scope, party));
    }

    public static void cancel() {
        Dex mod = Dex.get();
        // State drops to IDLE before the leave request returns. The response then goes through
        // apply, which sets the state from the server's answer.
        if (mod == null || state == State.IDLE) return;
        state = State.IDLE;
        run(mod.api().queueLeave());
    }

    /** Al salir del servidor: no dejar colgado en la cola de nadie. */
    public static void onDisconnect() {
        Dex mod = Dex.get();
        if ((state == State.QUEUED || state == State.PROPOSAL) && mod != null) {
            // queueLeave is fired without run, so busy is not set and its result is ignored. The
            // state resets to IDLE even if the request fails.
            mod.api().queueLeave();
        }
        state = State.IDLE;
    }

    /** Se acaba de confirmar una batalla clasificatoria: ya no hay nada que casar. */
    public static void onRankedBattleConfirmed() {
        state = State.IDLE;
        // The follow-up status request lets an idle response update the daily ranked counters.
        refresh();
    }

    /** Sondeo ~5 s. */
    public static void tick() {
        // The counter advances only while queued or matched and not busy, and a status request
        // goes out on every 100th counted call.
        if (state == State.IDLE || busy) return;
        ticks++;
        if (ticks % 100 == 0) refresh();
    }

    public static void refresh() {
        Dex mod = Dex.get();
        // Polling requires a linked account; otherwise refresh does nothing.
        if (mod == null || !mod.config().linked() || busy) return;
        run(mod.api().queueStatus());
    }

    private static void run(CompletableFuture<JsonObject> call) {
        // busy is cleared only inside the completion callback, so a future that never completes
        // leaves the class busy.
        busy = true;
        // Re-dispatching through execute makes the field updates run on that executor rather than
        // on the thread that completed the future.
        call.whenComplete((data, err) -> net.minecraft.class_310.method_1551().execute(() -> {
            busy = false;
            // On failure the state is left unchanged and only the error text from Api.describe is
            // stored.
            if (err != null) {
                error = Api.describe(err);
                return;
            }
            error = null;
            apply(data);
        }));
    }

    private static void apply(JsonObject data) {
        // before lets announcements fire only on entry into PROPOSAL or MATCHED, so repeated polls
        // returning the same state do not repeat them.
        State before = state;
        // A missing or unrecognised "state" is handled as idle.
        switch (Json.str(data, "state", "idle")) {
            case "queued" -> {
                state = State.QUEUED;
                mode = Json.str(data, "mode", mode);
                scope = Json.str(data, "scope", scope);
                // Missing fields fall back to: queue_size 1, widen_in -1, offer_pending false.
                queueSize = Json.integer(data, "queue_size", 1);
                tier = Json.str(data, "tier", "");
                widenIn = Json.integer(data, "widen_in", -1);
                offerPending = data.has("offer_pending") && data.get("offer_pending").getAsBoolean();
            }
            case "proposal" -> {
                JsonObject p = Json.obj(data, "proposal");
                state = State.PROPOSAL;
                proposalId = Json.integer(p, "id", 0);
                mode = Json.str(p, "mode", mode);
                opponentName = Json.str(p, "opponent_name", "?");
                opponentMmr = Json.integer(p, "opponent_mmr", 0);
                opponentTier = Json.str(p, "opponent_tier", "");
                tier = Json.str(p, "my_tier", tier);
                // The deadline is recomputed on every poll from "expires_in". With the default of
                // 30 it becomes now + 30,000 ms.
                proposalDeadline = System.currentTimeMillis()
                        + Json.integer(p, "expires_in", 30) * 1000L;
                if (before != State.PROPOSAL) announceProposal();
            }
            case "matched" -> {
                var m = Json.obj(data, "match");
                state = State.MATCHED;
                mode = Json.str(m, "mode", mode);
                scope = Json.str(m, "scope", scope);
                opponentClan = Json.str(m, "opponent_clan", "");
                opponentName = Json.str(m, "opponent_name", "?");
                opponentMmr = Json.integer(m, "opponent_mmr", 0);
                opponentTier = Json.str(m, "opponent_tier", "");
                // Without "expires_in" the deadline is now, so secondsLeft reads 0.
                matchDeadline = System.currentTimeMillis()
                        + Json.integer(m, "expires_in", 0) * 1000L;
                if (before != State.MATCHED) announce();
            }
            default -> {
                state = State.IDLE;
                // The counters change only when "ranked_today" is present, so idle responses
                // without it keep the previous values, including -1.
                if (data.has("ranked_today")) {
                    rankedToday = Json.integer(data, "ranked_today", 0);
                    rankedTodayDoubles = Json.integer(data, "ranked_today_doubles", 0);
                    rankedTodayHardcore = Json.integer(data, "ranked_today_hardcore", 0);
                    rankedLimit = Json.integer(data, "ranked_limit", 10);
                }
            }
        }
    }

    /** Rival de otro rango propuesto: pedir que se acepte o rechace. */
    private static void announceProposal() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.meltevia.dex.Dex mod = Dex.get();
        if (mod != null) {
            // proposalSecondsLeft is read here after apply has just set the deadline, so the text
            // shows roughly the full window.
            mod.toast("¿Aceptas este rival? · " + modeLabel(mode),
                    opponentName + " es de rango " + opponentTier + " (MMR " + opponentMmr
                            + "). Tienes " + proposalSecondsLeft() + " s para decidir: /dex aceptar o /dex rechazar.");
        }
        // The message is sent only when field_1724 is non-null; the sound at the end is played
        // either way.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(net.meltevia.dex.Dex.prefix()
                    .method_10852(net.minecraft.class_2561.method_43470("No hay nadie de tu rango (" + tier
                            + "). ¿Juegas contra ").method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(net.minecraft.class_2561.method_43470(opponentName)
                            .method_27695(net.minecraft.class_124.field_1065,
                                    net.minecraft.class_124.field_1067))
                    .method_10852(net.minecraft.class_2561.method_43470(" (" + opponentTier
                            + ", MMR " + opponentMmr + ")? ")
                            .method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(boton("[ACEPTAR]", net.minecraft.class_124.field_1060, "/dex aceptar"))
                    .method_10852(net.minecraft.class_2561.method_43470(" "))
                    .method_10852(boton("[RECHAZAR]", net.minecraft.class_124.field_1061, "/dex rechazar")), false);
        }
        mc.method_1483().method_4873(net.minecraft.class_1109.method_4758(
                (net.minecraft.class_3414) net.minecraft.class_3417.field_14622.comp_349(), 1.4f));
    }

    /**
     * Wraps texto in a style built from color and comando. The same command string goes into a
     * class_2558 and, as text, into a class_2568.
     */
    private static net.minecraft.class_2561 boton(String texto, net.minecraft.class_124 color, String comando) {
        return net.minecraft.class_2561.method_43470(texto).method_27694(s -> s
                .method_10977(color).method_10982(true)
                .method_10958(new net.minecraft.class_2558(
                        net.minecraft.class_2558.class_2559.field_11750, comando))
                .method_10949(new net.minecraft.class_2568(
                        net.minecraft.class_2568.class_5247.field_24342,
                        net.minecraft.class_2561.method_43470(comando))));
    }

    private static void announce() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.meltevia.dex.Dex mod = Dex.get();
        if (mod != null) {
            mod.toast("¡Rival encontrado! · " + modeLabel(mode),
                    opponentName + ("global".equals(scope) && !opponentClan.isEmpty()
                            ? " de " + opponentClan : "")
                            + " (MMR " + opponentMmr + "). Rétalo en menos de "
                            + (secondsLeft() / 60) + " min.");
        }
        if (mc.field_1724 != null) {
            // El mensaje indica cómo debe jugarse la batalla que cuenta para el MMR.
            mc.field_1724.method_7353(net.meltevia.dex.Dex.prefix()
                    .method_10852(net.minecraft.class_2561.method_43470("Clasificatoria " + modeLabel(mode)
                            + ": reta a ").method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(net.minecraft.class_2561.method_43470(opponentName)
                            .method_27695(net.minecraft.class_124.field_1065,
                                    net.minecraft.class_124.field_1067))
                    .method_10852(net.minecraft.class_2561.method_43470(" a una batalla "
                                    + battleLabel(mode) + " 1 contra 1. "
                                    + "Solo esa batalla cuenta para el MMR. ")
                            .method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(opponentName.matches("[A-Za-z0-9_]{1,16}")
                            ? boton("[IR CON ÉL]", net.minecraft.class_124.field_1075, "/tpa " + opponentName)
                            : net.minecraft.class_2561.method_43473()), false);
        }
        mc.method_1483().method_4873(net.minecraft.class_1109.method_4758(
                net.minecraft.class_3417.field_14709, 1.2f));
    }
}
