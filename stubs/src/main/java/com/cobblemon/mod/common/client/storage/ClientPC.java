// Stand-in de Cobblemon: client.storage.ClientPC, las cajas de la PC tal como las ve el cliente.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientPC {
    private final UUID uuid;
    private final List<ClientBox> boxes = new ArrayList<>();

    public ClientPC(UUID uuid, List<List<Pokemon>> cajas) {
        this.uuid = uuid;
        for (List<Pokemon> c : cajas) boxes.add(new ClientBox(c));
    }

    public UUID getUuid() { return uuid; }

    public List<ClientBox> getBoxes() { return boxes; }
}
