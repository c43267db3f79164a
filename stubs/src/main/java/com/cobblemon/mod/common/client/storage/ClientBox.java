// Stand-in de Cobblemon: client.storage.ClientBox, una caja de 30 huecos (null = vacío).
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public class ClientBox {
    private final List<Pokemon> slots;

    public ClientBox(List<Pokemon> slots) {
        this.slots = new ArrayList<>(slots);
    }

    public List<Pokemon> getSlots() { return slots; }
}
