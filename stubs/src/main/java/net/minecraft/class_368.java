// Stand-in de Minecraft: class_368 (Toast).
package net.minecraft;

public interface class_368 {
    /** getType: los avisos del mismo tipo se sustituyen. */
    default Object method_1987() { return this; }
}
