/*
 * Turns Showdown-style ids into Spanish display text for moves, abilities, natures, items, stats,
 * types and species, and also gives type colours and money strings. Most lookups first run the
 * input through id(), try Cobblemon or the item registry, and accept a translation only when it
 * differs from its key. Failing that, they fall back to DICT, which is built once when the class
 * initialises and only read afterwards, and then to pretty(). STATS, STAT_KEYS and STAT_NAMES are
 * index-aligned, and Snapshot relies on that order for its six-stat maps.
 */
package net.meltevia.dex;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Textos localizados en el cliente a partir de ids de Showdown: se usan las
 * traducciones de Cobblemon y del registro de objetos, luego el diccionario
 * es-ES que acompaña al mod y, si tampoco está ahí, el id con formato.
 */
public final class Text {

    private Text() {}

    /** Diccionario es-ES parcial de llaves de Showdown. Vacío si el recurso no carga. */
    private static final Map<String, String> DICT = loadDictionary();

    private static Map<String, String> loadDictionary() {
        Map<String, String> out = new HashMap<>();
        // A missing resource is not an error: the stream is null and the map stays empty without a
        // log line.
        try (var in = Text.class.getResourceAsStream("/meltevia-dex-es.json")) {
            if (in != null) {
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // If a value is not a plain string, getAsString throws and the catch keeps
                // whatever entries were already copied.
                for (var e : o.entrySet()) out.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            Dex.LOG.warn("No se pudo cargar el diccionario español", e);
        }
        return out;
    }

    /** Id terso: quita el prefijo hasta ':' y la puntuación, en minúscula. */
    public static String id(String value) {
        if (value == null) return "";
        // Only the part after the first ':' is kept, and without a colon indexOf gives -1, so the
        // whole string stays: "cobblemon:Fire Blast" becomes "Fire Blast" and then "fireblast".
        String s = value.substring(value.indexOf(':') + 1);
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Dictionary keys must be stored in the terse id form, since lookups always go through id().
     */
    private static String dict(String value) { return DICT.get(id(value)); }

    // ---- Cobblemon ----

    public static final Stats[] STATS = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
    /**
     * Snapshot writes these as its JSON keys, in the same order as STATS.
     */
    public static final String[] STAT_KEYS = {"hp", "atk", "def", "spa", "spd", "spe"};
    public static final String[] STAT_NAMES = {"PS", "Ataque", "Defensa", "At. Esp.", "Def. Esp.", "Velocidad"};

    /** Sin traducción se devuelve la llave tal cual: eso no cuenta como traducido. */
    private static boolean translated(String key, String result) {
        // A blank result or the key echoed back means no translation exists, so callers move on to
        // their next fallback.
        return result != null && !result.isBlank() && !result.equals(key);
    }

    public static String move(String name) {
        try {
            // Any failure in the registry lookup is swallowed, so the dictionary and pretty()
            // still get a chance.
            MoveTemplate t = Moves.getByName(id(name));
            if (t != null) return t.getDisplayName().getString();
        } catch (Throwable ignored) {}
        String d = dict(name);
        return d != null ? d : pretty(name);
    }

    public static String ability(String name) {
        try {
            AbilityTemplate t = Abilities.get(id(name));
            if (t != null) {
                // The display name is a translation key here, not text, which is why its result is
                // checked with translated().
                String s = class_1074.method_4662(t.getDisplayName());
                if (translated(t.getDisplayName(), s)) return s;
            }
        } catch (Throwable ignored) {}
        String d = dict(name);
        return d != null ? d : pretty(name);
    }

    /** Descripción traducida de una habilidad (o "" si no tiene). */
    public static String abilityDescription(String name) {
        try {
            AbilityTemplate t = Abilities.get(id(name));
            if (t == null) return "";
            // Unlike the name lookups, this one has no dictionary or pretty() fallback: a missing
            // translation yields "".
            String s = class_1074.method_4662(t.getDescription());
            return translated(t.getDescription(), s) ? s : "";
        } catch (Throwable ignored) { return ""; }
    }

    public static Nature natureObj(String name) {
        // Natures are always looked up in the "cobblemon" namespace, so "Adamant" resolves as
        // cobblemon:adamant.
        try { Nature n = Natures.getNature(class_2960.method_60655("cobblemon", id(name)));
            return n; }
        catch (Throwable ignored) { return null; }
    }

    public static String nature(String name) {
        Nature n = natureObj(name);
        if (n != null) {
            String s = class_1074.method_4662(n.getDisplayName());
            if (translated(n.getDisplayName(), s)) return s;
        }
        String d = dict(name);
        return d != null ? d : pretty(name);
    }

    /** "+Velocidad  −Defensa" para una naturaleza, o "Neutral". */
    public static String natureEffect(Nature n) {
        // A nature that raises and lowers the same stat counts as neutral, just like one with no
        // raised stat.
        if (n == null || n.getIncreasedStat() == null || n.getIncreasedStat() == n.getDecreasedStat()) return "Neutral";
        return "+" + stat(n.getIncreasedStat()) + "  −" + stat(n.getDecreasedStat());
    }

    public static class_1792 itemObj(String name) {
        String id = id(name);
        // Se prueba cada namespace, primero con el id terso.
        for (String ns : List.of("cobblemon", "minecraft", "mega_showdown", "simpletms")) {
            // Each namespace is tried in list order, with the terse id first and then the snake
            // form, before the next namespace is tried.
            class_1792 item = (class_1792) class_7923.field_41178.method_10223(class_2960.method_60655(ns, id));
            // field_8162 is what the lookup is compared against to detect a miss.
            if (item != class_1802.field_8162) return item;
            // Segundo intento con el nombre en snake_case: "Fire Blast" -> fire_blast.
            String snake = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
            // The snake form is only looked up when method_20208 accepts it as a path.
            if (class_2960.method_20208(snake)) {
                item = (class_1792) class_7923.field_41178.method_10223(class_2960.method_60655(ns, snake));
                if (item != class_1802.field_8162) return item;
            }
        }
        // With no match in any namespace, callers get the miss value back and must compare against
        // it.
        return class_1802.field_8162;
    }

    public static String item(String name) {
        // Null, blank, "noitem" and "air" all mean nothing is held, and id() makes "No Item" match
        // too.
        if (name == null || name.isBlank() || id(name).equals("noitem") || id(name).equals("air")) return "Sin objeto";
        // Items check the dictionary before the registry, the reverse of moves and abilities.
        String d = dict(name);
        if (d != null) return d;
        class_1792 item = itemObj(name);
        return item != class_1802.field_8162 ? item.method_7848().getString() : pretty(name);
    }

    // ---- estadísticas y tipos ----

    public static String stat(Stat stat) {
        // Matching is by identity against the six standard stats, so only those get the fixed
        // Spanish names.
        for (int i = 0; i < STATS.length; i++) {
            if (STATS[i] == stat) return STAT_NAMES[i];
        }
        // Any other stat uses Cobblemon's own display name, and a null stat gives a dash.
        return stat == null ? "—" : stat.getDisplayName().getString();
    }

    public static ElementalType type(String name) {
        try { return ElementalTypes.get(id(name)); }
        catch (Throwable ignored) { return null; }
    }

    public static String typeName(ElementalType type) {
        return type == null ? "—" : type.getDisplayName().getString();
    }

    public static String typeName(String name) {
        ElementalType t = type(name);
        return t != null ? typeName(t) : pretty(name);
    }

    /** Color ARGB del tipo (nombre en inglés): fijo para los 18 clásicos; los
     *  demás caen al matiz del propio tipo. */
    public static int typeColor(ElementalType type) {
        if (type == null) return 0xFF6B7185;
        // Matching uses the English type name in lower case, so localised names never match here.
        return switch (type.getName().toLowerCase(Locale.ROOT)) {
            case "normal"   -> 0xFF9FA19F;
            case "fire"     -> 0xFFE62829;
            case "water"    -> 0xFF2980EF;
            case "grass"    -> 0xFF3FA129;
            case "electric" -> 0xFFE0B000;
            case "ice"       -> 0xFF3DCEF3;
            case "fighting" -> 0xFFFF8000;
            case "poison"   -> 0xFF9141CB;
            case "ground"   -> 0xFF915121;
            case "flying"   -> 0xFF81B9EF;
            case "psychic"  -> 0xFFEF4179;
            case "bug"      -> 0xFF91A119;
            case "rock"      -> 0xFFAFA981;
            case "ghost"    -> 0xFF704170;
            case "dragon"   -> 0xFF5060E1;
            case "dark"     -> 0xFF624D4E;
            case "steel"    -> 0xFF60A1B8;
            case "fairy"    -> 0xFFEF70EF;
            // The hue is OR-ed with a fully opaque alpha byte so the result is a usable ARGB
            // colour.
            default         -> 0xFF000000 | type.getHue();
        };
    }

    // ---- especie ----

    /** Nombre localizado de la especie; si no la resuelve, el id con formato. */
    public static String species(String showdownId) {
        try {
            // The species text comes from its translated name, and pretty() on the raw id covers
            // misses and errors.
            Species s = PokemonSpecies.getByName(id(showdownId));
            if (s != null) return s.getTranslatedName().getString();
        } catch (Throwable ignored) {}
        return pretty(showdownId);
    }

    // ---- utilidades ----

    /** "gholdengo-super-normal" -> "Gholdengo Super Normal". */
    public static String pretty(String value) {
        if (value == null || value.isBlank()) return "—";
        // Both '_' and '-' become word breaks: "cobblemon:mr_mime" gives "mr mime" and then "Mr
        // Mime".
        String s = value.substring(value.indexOf(':') + 1).replace('_', ' ').replace('-', ' ');
        StringBuilder b = new StringBuilder();
        for (String w : s.split("\\s+")) {
            // Runs of separators or a leading space produce empty pieces after split, and these
            // are skipped.
            if (w.isEmpty()) continue;
            if (!b.isEmpty()) b.append(' ');
            // Only the first letter is raised, so the rest of each word keeps its case.
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    /** Importe con separador de miles ("$1.234.567"). */
    public static String money(long amount) {
        // The US format inserts commas, which are then swapped for dots: 1234567 gives "1,234,567"
        // and then "$1.234.567", and a negative amount gives "$-1.234".
        return "$" + String.format(Locale.US, "%,d", amount).replace(',', '.');
    }

}
