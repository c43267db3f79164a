// Stand-in de Cobblemon: api.pokemon.moves.Learnset, el learnset sincronizado de una especie (datos.json).
package com.cobblemon.mod.common.api.pokemon.moves;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

import java.util.List;
import java.util.Map;

public class Learnset {
    private final Map<Integer, List<MoveTemplate>> levelUpMoves;
    private final List<MoveTemplate> tmMoves;
    private final List<MoveTemplate> eggMoves;
    private final List<MoveTemplate> tutorMoves;

    public Learnset(Map<Integer, List<MoveTemplate>> levelUpMoves, List<MoveTemplate> tmMoves,
                    List<MoveTemplate> eggMoves, List<MoveTemplate> tutorMoves) {
        this.levelUpMoves = levelUpMoves;
        this.tmMoves = tmMoves;
        this.eggMoves = eggMoves;
        this.tutorMoves = tutorMoves;
    }

    /** Nivel -> movimientos; 0 = al evolucionar. */
    public Map<Integer, List<MoveTemplate>> getLevelUpMoves() { return levelUpMoves; }

    public List<MoveTemplate> getTmMoves() { return tmMoves; }

    public List<MoveTemplate> getEggMoves() { return eggMoves; }

    public List<MoveTemplate> getTutorMoves() { return tutorMoves; }
}
