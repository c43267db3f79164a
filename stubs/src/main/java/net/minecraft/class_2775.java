// Stand-in de Minecraft: class_2775 (ItemPickupAnimationS2CPacket): quién recogió qué y cuánto.
package net.minecraft;

public class class_2775 {
    private final int entidad;
    private final int recolector;
    private final int cantidad;

    public class_2775(int entidad, int recolector, int cantidad) {
        this.entidad = entidad;
        this.recolector = recolector;
        this.cantidad = cantidad;
    }

    /** getEntityId: el ítem recogido */
    public int method_11915() { return entidad; }
    /** getCollectorEntityId */
    public int method_11912() { return recolector; }
    /** getStackAmount */
    public int method_11913() { return cantidad; }
}
