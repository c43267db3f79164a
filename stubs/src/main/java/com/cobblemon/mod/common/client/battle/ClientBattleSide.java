// Stand-in de Cobblemon: client.battle.ClientBattleSide, los actores de un lado del combate.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleSide {
    private final List<ClientBattleActor> actors = new ArrayList<>();

    public List<ClientBattleActor> getActors() { return actors; }
}
