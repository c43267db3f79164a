package net.meltevia.dex;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/** Entrada del mod. Sus clases referencian Cobblemon, así que solo arranca
 *  cuando Cobblemon está cargado. */
public final class DexEntrada implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Dex classes are only touched when Cobblemon is loaded, because they reference its types.
        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            Dex.iniciar();
            net.meltevia.pc.OrdenarPC.registrar();
        }
    }
}
