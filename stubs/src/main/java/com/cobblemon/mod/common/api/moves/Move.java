// Stand-in de Cobblemon: api.moves.Move, un movimiento que sabe un Pokémon.
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final MoveTemplate template;

    public Move(MoveTemplate template) {
        this.template = template;
    }

    public MoveTemplate getTemplate() { return template; }

    public String getName() { return template.getName(); }
}
