// Stand-in de Minecraft: class_634 (ClientPlayNetworkHandler). Lo que iría al servidor se escribe
// en la salida: "[al servidor] /comando" o "[al servidor] texto". onItemPickupAnimation es el
// objetivo de MixinRecogida.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final class_310 cliente;
    private final Map<UUID, class_640> lista = new LinkedHashMap<>();

    public class_634(class_310 cliente) {
        this.cliente = cliente;
    }

    /** sendChatCommand (sin la barra) */
    public void method_45730(String comando) {
        System.out.println("[al servidor] /" + comando);
        System.out.flush();
    }

    /** sendChatMessage */
    public void method_45729(String texto) {
        System.out.println("[al servidor] " + texto);
        System.out.flush();
    }

    /** sendPacket */
    public void method_52787(class_2596<?> paquete) {
        System.out.println("[al servidor] paquete " + paquete);
        System.out.flush();
    }

    /** getPlayerListEntry(UUID) */
    public class_640 method_2871(UUID uuid) {
        return lista.get(uuid);
    }

    /** getPlayerListEntry(String) */
    public class_640 method_2874(String nombre) {
        for (class_640 e : lista.values()) if (e.method_2966().getName().equals(nombre)) return e;
        return null;
    }

    /** getPlayerList */
    public Collection<class_640> method_2880() {
        return lista.values();
    }

    /** getWorld */
    public class_638 method_2890() {
        return cliente.field_1687;
    }

    /** onItemPickupAnimation: la entidad del ítem recogido pierde esa cantidad (y se va si se acaba). */
    public void method_11150(class_2775 paquete) {
        class_638 mundo = cliente.field_1687;
        if (mundo == null) return;
        class_1297 e = mundo.method_8469(paquete.method_11915());
        if (e instanceof class_1542 item) {
            class_1799 pila = item.method_6983();
            pila.method_7934(paquete.method_11913());
            if (pila.method_7960()) mundo.method_2945(e.method_5628(), null);
        }
    }

    /** Solo del stand-in: añade (o cambia) una línea de la lista de jugadores. */
    public void anadirJugador(class_640 e) {
        lista.put(e.method_2966().getId(), e);
    }

    /** Solo del stand-in: quita a un jugador de la lista. */
    public void quitarJugador(UUID uuid) {
        lista.remove(uuid);
    }
}
