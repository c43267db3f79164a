// Stand-in de Cobblemon: client.battle.ClientBattlePokemon, un Pokémon del combate visto desde el cliente.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

import net.minecraft.class_5250;

public class ClientBattlePokemon {
    private final UUID uuid;
    private final class_5250 displayName;

    public ClientBattlePokemon(UUID uuid, class_5250 displayName) {
        this.uuid = uuid;
        this.displayName = displayName;
    }

    public UUID getUuid() { return uuid; }

    public class_5250 getDisplayName() { return displayName; }
}
