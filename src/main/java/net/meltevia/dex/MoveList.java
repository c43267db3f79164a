package net.meltevia.dex;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lista los ataques que una especie puede aprender, por fuente: los de nivel
 * del learnset sincronizado, y los de TM/huevo/tutor unidos además a los de
 * LearnsetData.
 */
public final class MoveList {

    private MoveList() {}

    /** Fuente de un ataque en su especie concreta. */
    public enum Source { LEVEL, TM, EGG, TUTOR }

    /** Un ataque con la fuente que lo enseña y, si es de nivel, cuál. */
    public record Entry(MoveTemplate move, Source source, int level) {

        /** "physical", "special"… para pintarlo de su color. */
        public String category() {
            // Any failure gives "", which leaves the move without a category colour.
            try { return move.getDamageCategory().getName().toLowerCase(Locale.ROOT); }
            catch (Throwable t) { return ""; }
        }

        public String name() { return move.getDisplayName().getString(); }
    }

    /** Todos los ataques de la especie: primero los de nivel (en orden), luego
     *  TM/huevo/tutor alfabéticos. Sin duplicados. */
    public static List<Entry> of(Pokemon mon) {
        List<Entry> out = new ArrayList<>();
        final Learnset learnset;
        // If the form's learnset can't be read, the result is an empty list.
        try { learnset = mon.getForm().getMoves(); }
        catch (Throwable t) { return out; }

        // De nivel, en orden de aprendizaje.
        Map<Integer, List<MoveTemplate>> byLevel = new TreeMap<>(learnset.getLevelUpMoves());
        Set<String> seen = new HashSet<>();
        for (Map.Entry<Integer, List<MoveTemplate>> e : byLevel.entrySet()) {
            for (MoveTemplate t : e.getValue()) {
                // The key joins name and level, so a move learned at two levels appears twice. A
                // repeat at the same level is dropped.
                if (t != null && seen.add("l" + t.getName() + e.getKey()))
                    out.add(new Entry(t, Source.LEVEL, e.getKey()));
            }
        }

        // Los de LearnsetData para esta especie y forma, si los hay.
        LearnsetData.Moves files = null;
        // Any failure here leaves files null, so only the synced TM, egg and tutor lists are used.
        try { files = LearnsetData.get(
                mon.getSpecies().getResourceIdentifier().method_12832(),
                mon.getForm().getName()); }
        catch (Throwable ignored) {}

        // Each source is deduplicated on its own. A move that is both TM and egg appears once
        // under each.
        addAll(out, union(learnset.getTmMoves(), files == null ? null : files.tm()), Source.TM);
        addAll(out, union(learnset.getEggMoves(), files == null ? null : files.egg()), Source.EGG);
        addAll(out, union(learnset.getTutorMoves(), files == null ? null : files.tutor()), Source.TUTOR);
        return out;
    }

    /** Lo sincronizado más lo del fichero, todo como plantillas. */
    private static List<MoveTemplate> union(List<MoveTemplate> synced, Set<String> files) {
        List<MoveTemplate> all = new ArrayList<>(synced);
        if (files != null) for (String id : files) {
            // File ids with no registered move are skipped.
            MoveTemplate t = Moves.getByName(id);
            if (t != null) all.add(t);
        }
        return all;
    }

    private static void addAll(List<Entry> out, Iterable<MoveTemplate> moves, Source source) {
        Map<String, MoveTemplate> unique = new LinkedHashMap<>();
        // Dedup is by getName and the first copy wins, so a synced template beats one from the
        // file.
        for (MoveTemplate t : moves) if (t != null) unique.putIfAbsent(t.getName(), t);
        // Non-level entries are sorted case-insensitively by display name and carry level 0.
        unique.values().stream()
                .sorted(Comparator.comparing(t -> t.getDisplayName().getString(), String.CASE_INSENSITIVE_ORDER))
                .forEach(t -> out.add(new Entry(t, source, 0)));
    }

    /** Los ids de los ataques que ya sabe. */
    public static Set<String> known(Pokemon mon) {
        Set<String> known = new HashSet<>();
        for (Move m : mon.getMoveSet()) if (m != null) known.add(m.getName());
        return known;
    }
}
