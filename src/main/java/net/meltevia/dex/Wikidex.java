/*
 * Answers Wikidex queries from the live Cobblemon species, ability and move registries. `search`
 * filters each kind against a normalized query and caps each kind separately. The reverse lookups
 * `abilityUsers` and `moveLearners` scan every species once per key and keep the result in a
 * static map for later calls. Registry access is wrapped in `Throwable` catches, so a failure
 * gives an empty list, a fallback string or null instead of an exception.
 */
package net.meltevia.dex;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Índice del Wikidex: búsqueda y detalle de Pokémon, habilidades y movimientos
 * (lista completa de Cobblemon, aunque aún no los aprenda nadie).
 *
 * <p>Mapeos invertidos (habilidad → quién la tiene, movimiento → quién lo aprende)
 * se calculan perezosamente con CACHÉ en el primer uso. Todo defensivo con {@code Throwable}.</p>
 */
public final class Wikidex {
    private Wikidex() {}

    public enum Kind { POKEMON, ABILITY, MOVE }

    /** Entrada de búsqueda; sub = línea secundaria (tipos, descripción o categoría). */
    public record Result(Kind kind, String id, String name, String sub) {}
    /** how = aprendizaje de ESE movimiento concreto ("Nv. 7", "MT/DT", "Huevo", "Tutor"). */
    public record Learner(Species species, String how) {}

    /**
     * Filled lazily through `computeIfAbsent`, keyed by the `Text.id` form of the name, and never
     * cleared in this class, so the first computed list for a key is reused from then on.
     */
    private static final Map<String, List<Species>> ABILITY_USERS = new HashMap<>();
    private static final Map<String, List<Learner>> MOVE_LEARNERS = new HashMap<>();

    // === búsqueda ===

    /** Normaliza a minúsculas sin acentos ni signos (así "Pikachu" encuentra "pikachú"). */
    static String norm(String s) {
        if (s == null) return "";
        // NFD splits an accented letter into its base letter plus a combining mark, and `\p{M}`
        // removes the marks, so "Pikachú" becomes "Pikachu".
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Everything outside a-z and 0-9 is dropped, including spaces, dots and hyphens, so "Mr.
        // Mime" and "mr mime" both normalize to "mrmime".
        return n.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /** Especies implementadas, por número de Pokédex. */
    public static List<Species> species() {
        try {
            // Sorting a new `ArrayList` copy leaves the registry's own collection unchanged.
            List<Species> list = new ArrayList<>(PokemonSpecies.getImplemented());
            list.sort(Comparator.comparingInt(Species::getNationalPokedexNumber));
            return list;
        } catch (Throwable e) { return List.of(); }
    }

    public static String speciesName(Species s) {
        // If the translated name cannot be resolved, the internal species name is shown instead.
        try { return s.getTranslatedName().getString(); } catch (Throwable e) { return s.getName(); }
    }

    /** Búsqueda global acotada; habilidades/movimientos se ordenan por nombre. */
    public static List<Result> search(String query, Kind only, int limitPerKind) {
        // An empty query, or one made only of symbols that normalize away, matches every entry of
        // each requested kind.
        String q = norm(query);
        List<Result> out = new ArrayList<>();
        if (only == null || only == Kind.POKEMON) {
            int n = 0;
            for (Species s : species()) {
                String name = speciesName(s), dex = String.valueOf(s.getNationalPokedexNumber());
                // The Pokédex number must equal the query exactly, so "25" matches #25 by number
                // but not #250.
                if (q.isEmpty() || norm(name).contains(q) || norm(s.getName()).contains(q)
                        || dex.equals(q)) {
                    String types = Text.typeName(s.getPrimaryType())
                            + (s.getSecondaryType() != null ? " / "
                            + Text.typeName(s.getSecondaryType()) : "");
                    out.add(new Result(Kind.POKEMON, s.getResourceIdentifier().method_12832(),
                            name, "#" + dex + " · " + types));
                    // Species are scanned in Pokédex order, so the cap keeps the lowest-numbered
                    // matches. The check runs after the add, so a limit of zero or less still
                    // yields one Pokémon.
                    if (++n >= limitPerKind) break;
                }
            }
        }
        if (only == null || only == Kind.ABILITY) {
            List<Result> abilities = new ArrayList<>();
            try {
                for (AbilityTemplate t : Abilities.all()) {
                    String name = Text.ability(t.getName());
                    if (q.isEmpty() || norm(name).contains(q) || norm(t.getName()).contains(q)) {
                        String desc = Text.abilityDescription(t.getName());
                        abilities.add(new Result(Kind.ABILITY, t.getName(), name,
                                desc.isEmpty() ? "Habilidad" : desc));
                    }
                }
            } catch (Throwable ignored) {}
            // Abilities are all collected first and then sorted, so the cap keeps the
            // alphabetically first matches. If the loop throws, the matches gathered so far are
            // still used.
            abilities.sort(Comparator.comparing(Result::name, String.CASE_INSENSITIVE_ORDER));
            out.addAll(abilities.subList(0, Math.min(limitPerKind, abilities.size())));
        }
        if (only == null || only == Kind.MOVE) {
            List<Result> moves = new ArrayList<>();
            try {
                for (MoveTemplate t : Moves.all()) {
                    String name = t.getDisplayName().getString();
                    if (q.isEmpty() || norm(name).contains(q) || norm(t.getName()).contains(q)) {
                        // The power suffix appears only when power is above zero, and the cast
                        // drops any fraction, so 90.0 shows as "Pot. 90".
                        moves.add(new Result(Kind.MOVE, t.getName(), name,
                                Text.typeName(t.getElementalType()) + " · " + category(t)
                                        + (t.getPower() > 0 ? " · Pot. " + (int) t.getPower() : "")));
                    }
                }
            } catch (Throwable ignored) {}
            moves.sort(Comparator.comparing(Result::name, String.CASE_INSENSITIVE_ORDER));
            out.addAll(moves.subList(0, Math.min(limitPerKind, moves.size())));
        }
        return out;
    }

    static String category(MoveTemplate t) {
        try {
            // Any category name other than physical or special, after lowercasing, is labeled
            // "Estado".
            return switch (t.getDamageCategory().getName().toLowerCase(Locale.ROOT)) {
                case "physical" -> "Físico";
                case "special" -> "Especial";
                default -> "Estado";
            };
        } catch (Throwable e) { return "—"; }
    }

    // === detalle de Pokémon ===

    public static Species speciesById(String id) {
        // Returns null when lookup fails; callers must check before use.
        try { return PokemonSpecies.getByName(id); } catch (Throwable e) { return null; }
    }

    // === índices invertidos ===

    /** Qué Pokémon pueden tener una habilidad (habilidades ocultas incluidas). */
    public static List<Species> abilityUsers(String ability) {
        // Normalizing the key lets different spellings of one ability share a single cache entry.
        String key = Text.id(ability);
        return ABILITY_USERS.computeIfAbsent(key, k -> {
            List<Species> users = new ArrayList<>();
            for (Species s : species()) {
                try {
                    for (PotentialAbility pa : s.getAbilities()) {
                        // The `break` adds each species at most once, even if it lists the ability
                        // both as a normal and as a hidden ability.
                        if (Text.id(pa.getTemplate().getName()).equals(k)) { users.add(s); break; }
                    }
                } catch (Throwable ignored) {}
            }
            return users;
        });
    }

    /** Si la habilidad, para esa especie, es la oculta. */
    public static boolean isHidden(Species s, String ability) {
        try {
            for (PotentialAbility pa : s.getAbilities()) {
                // The answer comes from the first matching ability; a species without the ability
                // returns false.
                if (Text.id(pa.getTemplate().getName()).equals(Text.id(ability)))
                    return pa instanceof HiddenAbility;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /** Cada Pokémon que aprende un movimiento y CÓMO (nivel en Cobblemon + archivos de LearnsetData). */
    public static List<Learner> moveLearners(String move) {
        String key = Text.id(move);
        return MOVE_LEARNERS.computeIfAbsent(key, k -> {
            List<Learner> out = new ArrayList<>();
            for (Species s : species()) {
                String how = null;
                try {
                    for (Map.Entry<Integer, List<MoveTemplate>> e
                            : new TreeMap<>(s.getMoves().getLevelUpMoves()).entrySet()) {
                        for (MoveTemplate t : e.getValue()) {
                            if (t != null && Text.id(t.getName()).equals(k)) {
                                how = e.getKey() <= 0 ? "Al evolucionar" : "Nv. " + e.getKey();
                                break;
                            }
                        }
                        if (how != null) break;
                    }
                } catch (Throwable ignored) {}
                // The file-based sources are consulted only when level-up gave no answer, with
                // priority MT/DT, then Huevo, then Tutor.
                if (how == null) {
                    // Solo los archivos propios; los movimientos por nivel ya se miraron arriba.
                    LearnsetData.Moves files =
                            LearnsetData.get(s.getResourceIdentifier().method_12832(), null);
                    if (files != null) {
                        if (files.tm().contains(k)) how = "MT/DT";
                        else if (files.egg().contains(k)) how = "Huevo";
                        else if (files.tutor().contains(k)) how = "Tutor";
                    }
                }
                // Species with no known way to learn the move are left out.
                if (how != null) out.add(new Learner(s, how));
            }
            return out;
        });
    }

}
