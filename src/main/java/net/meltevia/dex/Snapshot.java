package net.meltevia.dex;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonStats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Foto del Pokémon en JSON: species, ability, nature, moves e item como id
 * minúscula sin puntuación, level y shiny tal cual, y evs/ivs como mapa de
 * seis stats.
 */
public final class Snapshot {

    private Snapshot() {}

    public static JsonObject of(Pokemon mon) {
        JsonObject o = new JsonObject();
        o.addProperty("species", Text.id(mon.showdownId()));
        o.addProperty("level", mon.getLevel());
        o.addProperty("shiny", mon.getShiny());
        o.addProperty("ability", Text.id(mon.getAbility().getName()));
        // Only the path of the nature identifier is kept, then run through Text.id.
        o.addProperty("nature", Text.id(mon.getEffectiveNature().getName().method_12832()));
        String item = itemId(mon);
        if (!item.isEmpty()) o.addProperty("item", item);
        JsonArray moves = new JsonArray();
        for (Move move : mon.getMoveSet()) if (move != null) moves.add(Text.id(move.getName()));
        o.add("moves", moves);
        o.add("evs", stats(mon.getEvs()));
        o.add("ivs", stats(mon.getIvs()));
        return o;
    }

    /** El id del objeto que lleva encima ("" si va a pelo). */
    public static String itemId(Pokemon mon) {
        class_1799 stack = mon.heldItem();
        // An empty stack yields "", and of() then leaves the "item" key out.
        return stack.method_7960() ? ""
                : Text.id(class_7923.field_41178.method_10221(stack.method_7909()).method_12832());
    }

    private static JsonObject stats(PokemonStats stats) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < Text.STATS.length; i++) {
            Integer v = stats.get(Text.STATS[i]);
            // A missing stat is written as 0, so evs and ivs always carry all six keys.
            o.addProperty(Text.STAT_KEYS[i], v == null ? 0 : v);
        }
        return o;
    }

    /** IV de un stat (0-31), por su posición PS/At/Df/AtE/DfE/Vel. */
    public static int iv(Pokemon mon, int statIndex) {
        Integer v = mon.getIvs().get(Text.STATS[statIndex]);
        // The result is clamped to 0–31. A statIndex outside 0–5 throws on the STATS lookup.
        return v == null ? 0 : Math.max(0, Math.min(31, v));
    }

    /** EV de un stat, por su posición PS/At/Df/AtE/DfE/Vel. */
    public static int ev(Pokemon mon, int statIndex) {
        Integer v = mon.getEvs().get(Text.STATS[statIndex]);
        // Unlike iv(), the value is returned unclamped.
        return v == null ? 0 : v;
    }
}
