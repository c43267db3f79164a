// Stand-in de Minecraft: class_9331 (ComponentType): la clave de un dato de un ItemStack.
package net.minecraft;

public class class_9331<T> {
    private final String nombre;

    public class_9331(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() { return "minecraft:" + nombre; }
}
