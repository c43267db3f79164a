// Stand-in de Fabric Loader: net.fabricmc.api.ClientModInitializer (entrada "client" de fabric.mod.json).
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
