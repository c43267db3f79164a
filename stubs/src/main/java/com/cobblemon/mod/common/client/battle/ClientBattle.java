// Stand-in de Cobblemon: client.battle.ClientBattle, el combate que ve el cliente. El lado 1 es el del
// jugador local. Los mensajes que llegan por BattleMessagePacket se guardan en getMessages().
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.battles.BattleFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;

public class ClientBattle {
    private final UUID battleId;
    private final BattleFormat battleFormat;
    private final ClientBattleSide side1 = new ClientBattleSide();
    private final ClientBattleSide side2 = new ClientBattleSide();
    private final List<class_2561> messages = new ArrayList<>();
    private boolean spectating;

    public ClientBattle(UUID battleId, BattleFormat battleFormat) {
        this.battleId = battleId;
        this.battleFormat = battleFormat;
    }

    public UUID getBattleId() { return battleId; }

    public BattleFormat getBattleFormat() { return battleFormat; }

    public ClientBattleSide getSide1() { return side1; }

    public ClientBattleSide getSide2() { return side2; }

    public boolean getSpectating() { return spectating; }

    public void setSpectating(boolean spectating) { this.spectating = spectating; }

    /** Jugador contra Pokémon salvaje: algún actor es salvaje. */
    public boolean isPvW() {
        for (ClientBattleSide s : List.of(side1, side2)) {
            for (ClientBattleActor a : s.getActors()) if (a.getType() == ActorType.WILD) return true;
        }
        return false;
    }

    public List<class_2561> getMessages() { return messages; }
}
