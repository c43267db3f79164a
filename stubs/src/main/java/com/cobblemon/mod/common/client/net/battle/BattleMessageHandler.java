// Stand-in de Cobblemon: client.net.battle.BattleMessageHandler (objeto Kotlin: INSTANCE). Añade las líneas
// al registro del combate en curso y las escribe en la salida. Aquí engancha chat.mixin.BattleMessageHandlerMixin.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class BattleMessageHandler {
    public static final BattleMessageHandler INSTANCE = new BattleMessageHandler();

    private BattleMessageHandler() {}

    public void handle(BattleMessagePacket packet, class_310 client) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        for (class_2561 m : packet.getMessages()) {
            battle.getMessages().add(m);
            System.out.println("[combate] " + m.getString());
        }
    }
}
