// Stand-in de Minecraft: class_6379 (Selectable): marca lo que se puede elegir con el teclado.
package net.minecraft;

/**
 * Empty here; Minecraft's Selectable extends Narratable and declares getType().
 */
public interface class_6379 {
}
