// Stand-in de Fabric API: ClientCommandRegistrationCallback (command v2). El lanzador lo dispara una vez
// con su dispatcher. El acceso a registros no se modela (el mod no lo usa).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(ls -> (dispatcher, registryAccess) -> {
        for (ClientCommandRegistrationCallback l : ls) l.register(dispatcher, registryAccess);
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
