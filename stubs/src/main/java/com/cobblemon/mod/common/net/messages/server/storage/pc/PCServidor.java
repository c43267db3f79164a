// Stand-in del lado servidor de Cobblemon (no es una clase de Cobblemon): aplica los movimientos de PC que
// manda el cliente sobre la PC del stand-in, como haría el servidor tras validarlos y sincronizar la caja.
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.UUID;

final class PCServidor {
    private PCServidor() {}

    private static List<Pokemon> caja(PCPosition p) {
        ClientPC pc = CobblemonClient.INSTANCE.getStorage().getPcStores().values().iterator().next();
        return p.getBox() >= 0 && p.getBox() < pc.getBoxes().size() && p.getSlot() >= 0 && p.getSlot() < 30
                ? pc.getBoxes().get(p.getBox()).getSlots() : null;
    }

    private static boolean es(List<Pokemon> caja, int hueco, UUID uuid) {
        Pokemon p = caja.get(hueco);
        return uuid == null ? p == null : p != null && uuid.equals(p.getUuid());
    }

    /** Mueve a un hueco vacío; si el Pokémon no está donde dice o el destino está ocupado, no hace nada. */
    static void mover(UUID pokemon, PCPosition desde, PCPosition hasta) {
        List<Pokemon> a = caja(desde), b = caja(hasta);
        if (a == null || b == null || !es(a, desde.getSlot(), pokemon) || !es(b, hasta.getSlot(), null)) return;
        b.set(hasta.getSlot(), a.set(desde.getSlot(), null));
    }

    /** Intercambia dos Pokémon si cada uno está donde dice. */
    static void intercambiar(UUID p1, PCPosition pos1, UUID p2, PCPosition pos2) {
        List<Pokemon> a = caja(pos1), b = caja(pos2);
        if (a == null || b == null || !es(a, pos1.getSlot(), p1) || !es(b, pos2.getSlot(), p2)) return;
        Pokemon uno = a.get(pos1.getSlot());
        a.set(pos1.getSlot(), b.get(pos2.getSlot()));
        b.set(pos2.getSlot(), uno);
    }
}
