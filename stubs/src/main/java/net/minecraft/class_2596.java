// Stand-in de Minecraft: class_2596 (Packet).
package net.minecraft;

public interface class_2596<T> {
}
