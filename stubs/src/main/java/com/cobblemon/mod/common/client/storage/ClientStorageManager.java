// Stand-in de Cobblemon: client.storage.ClientStorageManager. El equipo y una PC, sembrados de datos.json.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.Datos;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientStorageManager {
    private ClientParty party;
    private final Map<UUID, ClientPC> pcStores = new LinkedHashMap<>();

    public ClientParty getParty() {
        if (party == null) party = new ClientParty(UUID.nameUUIDFromBytes("equipo".getBytes()), Datos.equipo());
        return party;
    }

    /** Las PCs que conoce el cliente: aquí una, la sembrada. */
    public Map<UUID, ClientPC> getPcStores() {
        if (pcStores.isEmpty()) {
            UUID id = UUID.nameUUIDFromBytes("pc".getBytes());
            pcStores.put(id, new ClientPC(id, Datos.pc()));
        }
        return pcStores;
    }
}
