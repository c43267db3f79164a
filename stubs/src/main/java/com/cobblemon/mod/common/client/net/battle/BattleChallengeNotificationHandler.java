// Stand-in de Cobblemon: client.net.battle.BattleChallengeNotificationHandler (objeto Kotlin: INSTANCE).
// Muestra al jugador el aviso del reto. Aquí engancha chat.mixin.BattleChallengeNotificationHandlerMixin.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.net.messages.client.battle.BattleChallengeNotificationPacket;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class BattleChallengeNotificationHandler {
    public static final BattleChallengeNotificationHandler INSTANCE = new BattleChallengeNotificationHandler();

    private BattleChallengeNotificationHandler() {}

    public void handle(BattleChallengeNotificationPacket packet, class_310 client) {
        if (client.field_1724 == null) return;
        client.field_1724.method_7353(class_2561.method_43469("cobblemon.challenge.received", packet.getChallengerName()), false);
    }
}
