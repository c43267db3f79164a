/*
 * Follows the one-on-one player battle the client is taking part in and reports its result to the
 * ranking. Each client tick, tick polls Cobblemon's client battle; start records a Tracked entry
 * when a new battle appears, and finish runs when that battle disappears or is replaced. In
 * between, incoming battle messages go through scan, which finds the win message and passes its
 * text to onWinner to fill in the winner. All methods share the static current entry. finish sends
 * a JSON report and turns the server's status into a toast.
 */
package net.meltevia.dex;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;

/**
 * Tracks the one-on-one player battle the client is in and, when it ends with a known winner,
 * reports it to the ranking.
 */
public final class BattleTracker {

    /**
     * Names are stored in the form plain produces so onWinner can compare them with lower-cased
     * winner text. winner stays null until a win message matches one side.
     */
    private static final class Tracked {
        UUID battleId;
        String format;
        UUID me;
        UUID opponent;
        String myName;
        String opponentName;
        JsonArray team;
        UUID winner;
    }

    /**
     * Holds the battle being tracked, or null when there is none or start rejected the battle. A
     * rejected battle leaves this null, so tick calls start again on every tick of that battle.
     */
    private static Tracked current;

    private BattleTracker() {}

    /**
     * Called every client tick. Starts tracking a new battle and finishes the previous one when the
     * battle changes or ends.
     */
    public static void tick(class_310 client) {
        ClientBattle battle;
        // An exception here skips the tick and leaves current untouched.
        try { battle = CobblemonClient.INSTANCE.getBattle(); }
        catch (Throwable ignored) { return; }

        if (battle == null) {
            // The first tick without a battle ends the previous one, so finish runs once per
            // battle.
            if (current != null) finish();
            return;
        }
        if (current == null || !current.battleId.equals(battle.getBattleId())) {
            // A new battle id with no battle-free tick in between still finishes the old battle
            // before the new one is tracked, so its winner is not dropped.
            if (current != null) finish();
            current = start(client, battle);
        }
    }

    private static Tracked start(class_310 client, ClientBattle b) {
        // Returns null when there is no local player, when the client is spectating, or when isPvW
        // is true.
        if (client.field_1724 == null || b.getSpectating() || b.isPvW()) return null;
        List<ClientBattleActor> mine = b.getSide1().getActors();
        List<ClientBattleActor> theirs = b.getSide2().getActors();
        if (mine.size() != 1 || theirs.size() != 1) return null; // singles only
        ClientBattleActor me = mine.get(0);
        ClientBattleActor op = theirs.get(0);
        if (me.getType() != ActorType.PLAYER || op.getType() != ActorType.PLAYER) return null;
        // The local player must be the side-1 actor; a battle where the player sits on side 2 is
        // not tracked.
        if (!me.getUuid().equals(client.field_1724.method_5667())) return null;

        Tracked t = new Tracked();
        t.battleId = b.getBattleId();
        t.me = me.getUuid();
        t.opponent = op.getUuid();
        t.myName = plain(me.getDisplayName());
        t.opponentName = plain(op.getDisplayName());
        // If any step of the format chain throws, "singles" is stored.
        try { t.format = b.getBattleFormat().getBattleType().getName(); }
        catch (Throwable ignored) { t.format = "singles"; }
        BatallaIntro.empezar(me.getUuid(), me.getDisplayName() == null ? "" : me.getDisplayName().getString(),
                op.getUuid(), op.getDisplayName() == null ? "" : op.getDisplayName().getString(), t.format);
        // The team is captured at the start of the battle. Null slots are skipped, and so are
        // Pokémon whose snapshot throws.
        t.team = new JsonArray();
        List<Pokemon> team = me.getPokemon();
        // Fall back to the client party when the battle actor carries no Pokémon.
        if (team == null || team.isEmpty()) {
            ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
            team = party == null ? List.of() : party.getSlots();
        }
        for (Pokemon p : team) {
            if (p != null) {
                try {
                    t.team.add(Snapshot.of(p));
                } catch (Throwable ignored) {}
            }
        }
        return t;
    }

    /** Display name normalised for comparison: trimmed and lower-cased. */
    private static String plain(class_2561 name) {
        // Example: " Ash " becomes "ash".
        return name == null ? "" : name.getString().trim().toLowerCase(Locale.ROOT);
    }

    /** Scans incoming battle messages for Cobblemon's win message. */
    public static void onBattleMessages(List<class_2561> messages) {
        if (Dex.get() == null || messages == null) return;
        for (class_2561 message : messages) scan(message, 0);
    }

    private static void scan(class_2561 message, int depth) {
        // The top message is depth 0, so at most five levels of siblings are searched.
        if (depth > 4) return; // limit recursion into siblings
        if (message.method_10851() instanceof class_2588 translatable
                && "cobblemon.battle.win".equals(translatable.method_11022())) {
            Object[] args = translatable.method_11023();
            // A text argument is read through getString; any other value goes through
            // String.valueOf.
            if (args.length > 0) onWinner(args[0] instanceof class_2561 text ? text.getString() : String.valueOf(args[0]));
            // Once a win message is found, the siblings of this message are not scanned.
            return;
        }
        for (class_2561 sibling : message.method_10855()) scan(sibling, depth + 1);
    }

    /** Called with the visible winner text from Cobblemon's battle message. */
    public static void onWinner(String winnerText) {
        Tracked t = current;
        if (t == null || winnerText == null) return;
        String label = winnerText.trim().toLowerCase(Locale.ROOT);
        // Example: with myName "ash" and opponentName "gary", "Ash" or "ash wins" selects me,
        // while "ash and gary" falls through to the opponent test. If neither test matches, winner
        // stays null and finish reports nothing.
        if (label.equals(t.myName)
                || (!t.myName.isEmpty() && label.contains(t.myName) && !label.contains(t.opponentName))) {
            t.winner = t.me;
        } else if (label.equals(t.opponentName)
                || (!t.opponentName.isEmpty() && label.contains(t.opponentName))) {
            // A later win message can overwrite this choice.
            t.winner = t.opponent;
        }
    }

    private static void finish() {
        Tracked t = current;
        // current is cleared before any check, so a battle is finished at most once even when no
        // report is sent.
        current = null;
        if (t == null || t.winner == null) return;
        Dex mod = Dex.get();
        // Nothing is sent when reporting is disabled or the config is not linked.
        if (mod == null || !mod.config().reportBattles || !mod.config().linked()) return;
        if (mod.otherAccount()) {
            // Playing on a Minecraft account other than the linked one: warn instead of reporting.
            mod.toast("Ranking", "Juegas con otra cuenta de Minecraft distinta de la vinculada: la batalla no cuenta. Vuelve a usar /bd vincular.");
            return;
        }

        JsonObject report = new JsonObject();
        report.addProperty("battle_id", t.battleId.toString());
        report.addProperty("opponent_uuid", t.opponent.toString());
        report.addProperty("winner_uuid", t.winner.toString());
        report.addProperty("format", t.format);
        // The team captured when the battle started.
        report.add("team", t.team);
        // won is read here, on the client thread, from the locally seen winner.
        boolean won = t.winner.equals(t.me);
        // The callback is moved back onto the client thread with execute before it shows toasts.
        mod.api().reportBattle(report).whenComplete((data, error) -> class_310.method_1551().execute(() -> {
            if (error != null) {
                Dex.LOG.warn("No se pudo reportar la batalla {}: {}", t.battleId, Api.describe(error));
                mod.toast("Ranking", "No se pudo registrar la batalla: " + Api.describe(error));
                return;
            }
            // A missing or unknown status shows no toast.
            switch (Json.str(data, "status", "")) {
                case "confirmed" -> {
                    Matchmaking.onRankedBattleConfirmed();
                    int change = Json.integer(data, "mmr_change", 0);
                    // Prefer the server's verdict; fall back to the locally seen winner.
                    boolean gano = data.has("won") ? data.get("won").getAsBoolean() : won;
                    String extra = Json.str(data, "message", "");
                    // Example: mmr 1512 and mmr_change 12 give "MMR 1512 (+12)", a change of -8
                    // gives "(-8)", and a change of 0 gives "(+0)".
                    mod.toast((gano ? "¡Victoria! · " : "Derrota · ") + Matchmaking.modeLabel(Json.str(data, "mode", "singles")),
                            "MMR " + Json.integer(data, "mmr", 0) + " (" + (change >= 0 ? "+" : "") + change + ")"
                                    + (extra.isEmpty() ? "" : ". " + extra));
                }
                case "pending" -> mod.toast("Ranking", "Batalla registrada. Falta que tu rival la confirme.");
                case "casual" -> mod.toast("Amistosa", "No cuenta para el ranking. Usa \"Buscar partida\" para clasificatoria.");
                case "disputed" -> mod.toast("Ranking", "Los reportes no coinciden; esta batalla no cuenta.");
                case "ignored" -> mod.toast("Ranking", Json.str(data, "message", "Esta batalla no cuenta para MMR."));
                case "illegal" -> mod.toast("Hardcore", Json.str(data, "message", "Pokémon prohibidos: la batalla no cuenta."));
                default -> {}
            }
        }));
    }
}
