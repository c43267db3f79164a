// Stand-in de Fabric API: net.fabricmc.fabric.api.networking.v1.PacketSender. El mod solo lo recibe
// como parámetro de ClientPlayConnectionEvents.JOIN; no envía nada por él.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
