/*
 * Compares a Pokémon with one recommended set, given as JSON, and turns the result into Check rows
 * for moves, nature, item, ability, EVs and IVs. compare builds the rows using the helpers
 * accepts, join and firstSpread, then sorts them so rows that need a change come first, each group
 * ordered by priority. score counts the rows that are not CHANGE. closest runs compare over
 * several sets and returns the index of the best match. IV rows below their target also carry the
 * money cost that IvCost.between computes.
 */
package net.meltevia.dex;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Comparador "mejorar": qué le falta a tu pokémon frente a un set recomendado
 * (movimientos, naturaleza, objeto, habilidad, EVs e IVs).
 */
public final class Improve {

    private Improve() {}

    public enum Status { OK, CHANGE, INFO }

    /** @param cost coste en $ para alcanzar la recomendación (0 si no aplica). */
    public record Check(String name, Status status, String detail, int priority, long cost) {
        /**
         * INFO counts as satisfied here, so INFO rows add to score and are sorted together with
         * the OK rows.
         */
        public boolean ok() { return status != Status.CHANGE; }
    }

    /** ¿tu opción coincide con alguna de las aceptadas? "noitem" acepta sin objeto. */
    private static boolean accepts(List<String> options, String have) {
        // Both sides go through Text.id before they are compared. The "noitem" option also accepts
        // an empty id or "air", so a Pokémon holding nothing satisfies a set that recommends no
        // item.
        String h = Text.id(have);
        for (String o : options) {
            String id = Text.id(o);
            if (id.equals(h)) return true;
            if (id.equals("noitem") && (h.isEmpty() || h.equals("air"))) return true;
        }
        return false;
    }

    /** Une los nombres visibles de las opciones aceptadas con " o ". */
    private static String join(List<String> options, java.util.function.Function<String, String> name) {
        return String.join(" o ", options.stream().map(name).toList());
    }

    /**
     * Priorities decide the display order within each group: moves 10, nature 20, item 30, ability
     * 40, EVs 50–55, IVs 60–65, and 70–75 for IVs that are only INFO.
     */
    public static List<Check> compare(JsonObject set, Pokemon mon) {
        List<Check> out = new ArrayList<>();

        // Known move names are normalised once so that each slot check is a set lookup; null
        // entries in the move set are skipped.
        Set<String> have = new HashSet<>();
        for (Move m : mon.getMoveSet()) {
            if (m != null) have.add(Text.id(m.getName()));
        }
        // Each slot in "moves" gets its own row. A slot that lists several options is satisfied if
        // the Pokémon knows any one of them.
        for (var slot : Json.arr(set, "moves")) {
            List<String> opts = Json.options(slot);
            if (opts.isEmpty()) continue;
            boolean ok = opts.stream().anyMatch(o -> have.contains(Text.id(o)));
            String detail = join(opts, Text::move);
            out.add(new Check("Movimiento", ok ? Status.OK : Status.CHANGE,
                    ok ? detail + " — ya lo tiene" : "Enséñale " + detail, 10, 0));
        }

        String curNature = Text.id(mon.getEffectiveNature().getName().method_12832());
        List<String> okNatures = Json.options(set.get("nature"));
        // The nature, item and ability rows are added only when the set lists at least one option
        // for that field.
        if (!okNatures.isEmpty()) {
            boolean ok = accepts(okNatures, curNature);
            out.add(new Check("Naturaleza", ok ? Status.OK : Status.CHANGE,
                    ok ? Text.nature(curNature) :
                            "Tienes " + Text.nature(curNature) + " · Recomendado " + join(okNatures, Text::nature)
                                    + " (usa una menta)",
                    20, 0));
        }

        List<String> wantItems = Json.options(set.get("item"));
        if (!wantItems.isEmpty()) {
            String curItem = Snapshot.itemId(mon);
            boolean ok = accepts(wantItems, curItem);
            out.add(new Check("Objeto", ok ? Status.OK : Status.CHANGE,
                    ok ? Text.item(curItem) :
                            "Tienes " + Text.item(curItem) + " · Recomendado " + join(wantItems, Text::item),
                    30, 0));
        }

        List<String> okAbilities = Json.options(set.get("ability"));
        if (!okAbilities.isEmpty()) {
            String curAbility = mon.getAbility().getName();
            boolean ok = accepts(okAbilities, curAbility);
            out.add(new Check("Habilidad", ok ? Status.OK : Status.CHANGE,
                    ok ? Text.ability(curAbility) :
                            "Tienes " + Text.ability(curAbility) + " · Recomendado "
                                    + join(okAbilities, Text::ability),
                    40, 0));
        }

        // A missing or unusable "evs" value gives an empty object, so every wanted EV falls back
        // to 0.
        JsonObject evs = firstSpread(set.get("evs"));
        for (int i = 0; i < 6; i++) {
            int want = Json.integer(evs, Text.STAT_KEYS[i], 0);
            int hasEv = Snapshot.ev(mon, i);
            // Stats that are 0 both in the set and on the Pokémon produce no row. For example, a
            // set wanting 252 and a Pokémon with 0 gives the CHANGE row "Tienes 0 · Recomendado
            // 252".
            if (want == 0 && hasEv == 0) continue;
            boolean ok = hasEv == want;
            out.add(new Check("EVs " + Text.STAT_NAMES[i], ok ? Status.OK : Status.CHANGE,
                    ok ? hasEv + " EVs — perfecto" : "Tienes " + hasEv + " · Recomendado " + want,
                    50 + i, 0));
        }

        JsonObject ivs = firstSpread(set.get("ivs"));
        for (int i = 0; i < 6; i++) {
            // Missing IV targets default to 31, so a set without "ivs" asks for the maximum in all
            // six stats.
            int want = Json.integer(ivs, Text.STAT_KEYS[i], 31);
            int hasIv = Snapshot.iv(mon, i);
            String name = "IV " + Text.STAT_NAMES[i];
            if (hasIv == want) {
                out.add(new Check(name, Status.OK, hasIv + " IV — ya está perfecto", 60 + i, 0));
            } else if (want < 31 && hasIv > want) {
                out.add(new Check(name, Status.INFO,
                        "Tienes " + hasIv + " · Ideal " + want + " (no gastes aquí)", 70 + i, 0));
            } else {
                // The cost adds up each point from hasIv up to the target. For example, going from
                // 28 to 31 costs 20,000 + 50,000 + 50,000 = 120,000.
                long cost = IvCost.between(hasIv, want);
                out.add(new Check(name, Status.CHANGE,
                        "Tienes " + hasIv + " · Recomendado " + want + " · Te faltan " + (want - hasIv)
                                + " · " + Text.money(cost),
                        60 + i, cost));
            }
        }

        // Boolean false sorts before true, so the rows with ok() false (CHANGE) are listed first,
        // then by priority within each group.
        out.sort(Comparator.comparing(Check::ok).thenComparingInt(Check::priority));
        return out;
    }

    /**
     * Takes an object directly, or the first element of an array when that element is an object.
     * Anything else gives an empty object, which makes the EV and IV defaults apply.
     */
    private static JsonObject firstSpread(com.google.gson.JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (e.isJsonObject()) return e.getAsJsonObject();
        if (e.isJsonArray() && !e.getAsJsonArray().isEmpty() && e.getAsJsonArray().get(0).isJsonObject()) {
            return e.getAsJsonArray().get(0).getAsJsonObject(); // varios repartos posibles → el primero
        }
        return new JsonObject();
    }

    /** Cuántos criterios cumple un listado (para elegir el set más cercano). */
    public static long score(List<Check> checks) {
        return checks.stream().filter(Check::ok).count();
    }

    public static int closest(List<JsonObject> sets, Pokemon mon) {
        // bestScore starts at -1, so the first set is always taken. The strict > keeps the earlier
        // index on a tie, and an empty list returns 0.
        int best = 0;
        long bestScore = -1;
        for (int i = 0; i < sets.size(); i++) {
            long s = score(compare(sets.get(i), mon));
            if (s > bestScore) {
                bestScore = s;
                best = i;
            }
        }
        return best;
    }

    /** Acceso público al reparto recomendado. */
    public static JsonObject spread(com.google.gson.JsonElement e) {
        return firstSpread(e);
    }
}
