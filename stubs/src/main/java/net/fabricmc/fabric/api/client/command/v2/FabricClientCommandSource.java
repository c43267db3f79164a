// Stand-in de Fabric API: FabricClientCommandSource. El origen de los comandos de cliente: lo que
// se le manda sale como línea del chat del jugador (sendError, en rojo).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class FabricClientCommandSource {
    private final class_310 cliente;

    public FabricClientCommandSource(class_310 cliente) {
        this.cliente = cliente;
    }

    public class_310 getClient() {
        return cliente;
    }

    public void sendFeedback(class_2561 message) {
        // Without a player this prints the line; Fabric still adds it to the chat HUD.
        if (cliente.field_1724 != null) cliente.field_1724.method_7353(message, false);
        else System.out.println("[chat] " + message.getString());
    }

    public void sendError(class_2561 message) {
        sendFeedback(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
