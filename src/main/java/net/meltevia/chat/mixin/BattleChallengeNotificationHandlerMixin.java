/*
 * Injects at the start of Cobblemon's client handler for battle challenge notifications and
 * cancels the call when the ignore-challenges setting is on, so the rest of the handler never runs
 * for that packet.
 */
package net.meltevia.chat.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleChallengeNotificationHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleChallengeNotificationPacket;

import net.meltevia.chat.Settings;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * "Ignorar retos". Cancela el aviso de reto de combate antes de que se procese si el ajuste está activo.
 */
@Mixin(value = BattleChallengeNotificationHandler.class, remap = false)
public class BattleChallengeNotificationHandlerMixin {

    /**
     * The target is given by its full descriptor with remapping off; require = 0 lets loading go
     * on with no error if no such method matches.
     */
    @Inject(method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleChallengeNotificationPacket;"
            + "Lnet/minecraft/class_310;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void meltevia$ignorarReto(BattleChallengeNotificationPacket packet, class_310 client,
                                       CallbackInfo ci) {
        if (Settings.ignorarRetos()) ci.cancel();
    }
}
