// Stand-in de Cobblemon: api.moves.MoveSet, los (hasta cuatro) movimientos de un Pokémon.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveSet implements Iterable<Move> {
    private final List<Move> moves = new ArrayList<>();

    public MoveSet(List<MoveTemplate> plantillas) {
        for (MoveTemplate t : plantillas) if (t != null && moves.size() < 4) moves.add(new Move(t));
    }

    @Override
    public Iterator<Move> iterator() { return moves.iterator(); }
}
