/*
 * Client entry point. It starts the accessory bridge and related parts, sets a screen factory on
 * Perfil and registers client commands. The /bd accesorios and /bdaccesorios commands only set a
 * flag, and a tick handler then opens PantallaAccesorios. The /bd armadura and /bd ocultos
 * commands output their reports line by line.
 */
package net.meltevia.accesorios;

import net.meltevia.tienda.Perfil;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class AccesoriosEntrada implements ClientModInitializer {
    /**
     * Set by the open commands and cleared once the screen is shown, so repeated commands before
     * then open it only once.
     */
    private static boolean pending;

    @Override
    public void onInitializeClient() {
        new Accesorios().onInitializeClient();
        OpcionesMelteVia.init();
        Perfil.vestidor = (volver, gotas) -> new PantallaAccesorios(volver, gotas);
        Donaciones.init();
        CosmeticosFijos.init();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> {
            // All three bd registrations share one root literal, and Brigadier merges their
            // children under it.
            dispatcher.register(ClientCommandManager.literal("bd")
                    .then(ClientCommandManager.literal("accesorios").executes(c -> open())));
            dispatcher.register(ClientCommandManager.literal("bd")
                    .then(ClientCommandManager.literal("armadura").executes(c -> {
                        class_310 mc = class_310.method_1551();
                        // If field_1724 is null the command outputs nothing but still returns 1.
                        if (mc.field_1724 != null) for (String line : Armadura.informe(mc.field_1724))
                            mc.field_1724.method_7353(class_2561.method_43470(line), false);
                        return 1;
                    })));
            dispatcher.register(ClientCommandManager.literal("bd")
                    .then(ClientCommandManager.literal("ocultos").executes(c -> {
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) for (String line : CosmeticosFijos.informe())
                            mc.field_1724.method_7353(class_2561.method_43470(line), false);
                        return 1;
                    })));
            dispatcher.register(ClientCommandManager.literal("bdaccesorios").executes(c -> open()));
        });
        // The screen is opened on the next tick, once the chat screen has closed
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (pending && mc.field_1755 == null && mc.field_1724 != null) {
                pending = false;
                mc.method_1507(new PantallaAccesorios(null));
            }
        });
    }

    private static int open() {
        pending = true;
        return 1;
    }
}
