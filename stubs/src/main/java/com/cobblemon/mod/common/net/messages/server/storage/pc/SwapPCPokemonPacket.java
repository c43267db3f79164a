// Stand-in de Cobblemon: net.messages.server.storage.pc.SwapPCPokemonPacket. Al mandarlo, la PC del stand-in
// intercambia los dos Pokémon como lo haría el servidor.
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public class SwapPCPokemonPacket {
    private final UUID pokemon1ID;
    private final PCPosition position1;
    private final UUID pokemon2ID;
    private final PCPosition position2;

    public SwapPCPokemonPacket(UUID pokemon1ID, PCPosition position1, UUID pokemon2ID, PCPosition position2) {
        this.pokemon1ID = pokemon1ID;
        this.position1 = position1;
        this.pokemon2ID = pokemon2ID;
        this.position2 = position2;
    }

    public void sendToServer() {
        PCServidor.intercambiar(pokemon1ID, position1, pokemon2ID, position2);
    }
}
