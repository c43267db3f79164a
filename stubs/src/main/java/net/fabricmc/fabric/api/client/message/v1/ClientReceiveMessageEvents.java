// Stand-in de Fabric API: ClientReceiveMessageEvents. Un oyente que devuelve false oculta el mensaje.
// El mensaje firmado y los parámetros del tipo de mensaje no se modelan (el mod no los lee).
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<AllowGame> ALLOW_GAME = new Event<>(ls -> (message, overlay) -> {
        for (AllowGame l : ls) if (!l.allowReceiveGameMessage(message, overlay)) return false;
        return true;
    });

    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(ls -> (message, signed, sender, params, t) -> {
        for (AllowChat l : ls) if (!l.allowReceiveChatMessage(message, signed, sender, params, t)) return false;
        return true;
    });

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, Object signedMessage, GameProfile sender,
                                        Object params, Instant receptionTimestamp);
    }
}
