// Stand-in de Minecraft: class_583 (EntityModel).
package net.minecraft;

public abstract class class_583<T extends class_1297> {
}
