// Stand-in de Cobblemon: client.CobblemonClient (objeto Kotlin: CobblemonClient.INSTANCE). Guarda el
// almacén del cliente (equipo y PC sembrados de datos.json) y el combate en curso (null si no hay).
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final ClientStorageManager storage = new ClientStorageManager();
    private ClientBattle battle;

    static {
        CobblemonItems.iniciar();   // datos e ítems de Cobblemon listos antes del primer uso
    }

    private CobblemonClient() {}

    public ClientStorageManager getStorage() { return storage; }

    public ClientBattle getBattle() { return battle; }

    public void setBattle(ClientBattle battle) { this.battle = battle; }
}
