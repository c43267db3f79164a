package net.meltevia.chat.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import net.fabricmc.loader.api.FabricLoader;
import net.meltevia.chat.KillTracker;
import net.meltevia.farmers.MelteViaFarmers;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mensajes del registro de combate de Cobblemon. Se pasan al contador de KOs del clan y al
 * BattleTracker de BloodDex, que busca ahí el ganador para el ranking. Un fallo nuestro no corta
 * el registro de combate.
 */
@Mixin(value = BattleMessageHandler.class, remap = false)
public class BattleMessageHandlerMixin {

    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleMessagePacket;"
            + "Lnet/minecraft/class_310;)V", at = @At("HEAD"), require = 0)
    private void meltevia$mensajesCombate(BattleMessagePacket packet, class_310 client, CallbackInfo ci) {
        try {
            KillTracker.onBattleMessages(packet.getMessages(), client);
        } catch (Throwable t) {
            MelteViaFarmers.LOG.warn("KOs: no se pudieron leer los mensajes de combate", t);
        }
        // Las clases de BloodDex solo se tocan con Cobblemon cargado.
        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            try {
                net.meltevia.dex.BattleTracker.onBattleMessages(packet.getMessages());
            } catch (Throwable t) {
                MelteViaFarmers.LOG.warn("BloodDex: no se pudieron leer los mensajes de combate", t);
            }
        }
    }
}
