// Stand-in de Minecraft: class_1707 (GenericContainerScreenHandler): un cofre (filas de 9) y
// debajo el inventario del jugador.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventario;
    private final int filas;

    /**
     * The game's handler rejects an inventory smaller than filas × 9 slots; this stub does not.
     */
    public class_1707(int syncId, class_1661 delJugador, class_1263 inventario, int filas) {
        super(syncId);
        this.inventario = inventario;
        this.filas = filas;
        for (int i = 0; i < filas * 9; i++) method_7621(new class_1735(inventario, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        int y0 = 18 + filas * 18 + 14;
        for (int i = 9; i < 36; i++) method_7621(new class_1735(delJugador, i, 8 + (i % 9) * 18, y0 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(delJugador, i, 8 + i * 18, y0 + 58));
    }

    /** getInventory */
    public class_1263 method_7629() { return inventario; }
    /** getRows */
    public int method_17388() { return filas; }
}
