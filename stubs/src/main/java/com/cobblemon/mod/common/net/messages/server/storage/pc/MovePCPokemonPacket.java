// Stand-in de Cobblemon: net.messages.server.storage.pc.MovePCPokemonPacket. Al mandarlo, la PC del stand-in
// cambia como la cambiaría el servidor.
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public class MovePCPokemonPacket {
    private final UUID pokemonID;
    private final PCPosition oldPosition;
    private final PCPosition newPosition;

    public MovePCPokemonPacket(UUID pokemonID, PCPosition oldPosition, PCPosition newPosition) {
        this.pokemonID = pokemonID;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public void sendToServer() {
        PCServidor.mover(pokemonID, oldPosition, newPosition);
    }
}
