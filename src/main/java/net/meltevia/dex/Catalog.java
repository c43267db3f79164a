package net.meltevia.dex;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The set catalog published by the server: format labels and the sets known for each Pokémon.
 */
public final class Catalog {

    public final String date;
    public final Map<String, String> formats = new LinkedHashMap<>();
    private final JsonObject pokemon;

    Catalog(JsonObject data) {
        this.date = Json.str(data, "catalog_date", "?");
        for (Map.Entry<String, JsonElement> e : Json.obj(data, "formats").entrySet())
            formats.put(e.getKey(), e.getValue().getAsString());
        this.pokemon = Json.obj(data, "pokemon");
    }

    public String formatLabel(String key) {
        // An unknown key is used as its own label.
        return formats.getOrDefault(key, key);
    }

    /** Catalog sets for the Pokémon, taken from the first of its ids that has any. */
    public List<JsonObject> sets(Pokemon mon) {
        List<JsonObject> out = new ArrayList<>();
        // Ordered set: form id, then species id, then species name, with duplicates dropped.
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        ids.add(Text.id(mon.showdownId()));
        ids.add(Text.id(mon.getSpecies().showdownId()));
        ids.add(Text.id(mon.getSpecies().getName()));
        for (String id : ids) {
            if (pokemon.has(id)) out.addAll(Json.objects(Json.arr(pokemon.getAsJsonObject(id), "sets")));
            // Stops at the first id that yields sets. An id present with an empty set list falls
            // through to the next.
            if (!out.isEmpty()) break;
        }
        return out;
    }

    /** Sets for the first candidate whose normalised id is in the catalog. */
    public List<JsonObject> setsById(String... candidates) {
        for (String candidate : candidates) {
            String id = Text.id(candidate);
            // Unlike sets(Pokemon), this returns the first present id even if its set list is
            // empty.
            if (pokemon.has(id)) return Json.objects(Json.arr(pokemon.getAsJsonObject(id), "sets"));
        }
        return List.of();
    }

    /** The formats this Pokémon actually has sets in, in catalog order. */
    public List<String> formatsFor(Pokemon mon) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        // The outer loop over catalog formats keeps catalog order. Note that sets(mon) is
        // recomputed for every format.
        for (String key : formats.keySet())
            for (JsonObject set : sets(mon))
                if (key.equals(Json.str(set, "format", ""))) { keys.add(key); break; }
        return new ArrayList<>(keys);
    }

    public List<JsonObject> sets(Pokemon mon, String format) {
        return sets(mon).stream().filter(s -> format.equals(Json.str(s, "format", ""))).toList();
    }

    public boolean has(Pokemon mon) {
        return !sets(mon).isEmpty();
    }
}
