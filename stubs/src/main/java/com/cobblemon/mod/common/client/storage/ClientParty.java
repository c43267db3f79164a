// Stand-in de Cobblemon: client.storage.ClientParty, los seis huecos del equipo (null = vacío).
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientParty {
    private final UUID uuid;
    private final List<Pokemon> slots;

    public ClientParty(UUID uuid, List<Pokemon> slots) {
        this.uuid = uuid;
        this.slots = new ArrayList<>(slots);
    }

    public UUID getUuid() { return uuid; }

    public Pokemon get(int index) { return index >= 0 && index < slots.size() ? slots.get(index) : null; }

    public List<Pokemon> getSlots() { return slots; }
}
