// Stand-in de Cobblemon: net.messages.client.battle.BattleChallengeNotificationPacket, aviso de que otro
// jugador te reta a un combate.
package com.cobblemon.mod.common.net.messages.client.battle;

import java.util.UUID;

import net.minecraft.class_5250;

public class BattleChallengeNotificationPacket {
    private final UUID battleChallengeId;
    private final UUID challengerId;
    private final class_5250 challengerName;

    public BattleChallengeNotificationPacket(UUID battleChallengeId, UUID challengerId, class_5250 challengerName) {
        this.battleChallengeId = battleChallengeId;
        this.challengerId = challengerId;
        this.challengerName = challengerName;
    }

    public UUID getBattleChallengeId() { return battleChallengeId; }

    public UUID getChallengerId() { return challengerId; }

    public class_5250 getChallengerName() { return challengerName; }
}
