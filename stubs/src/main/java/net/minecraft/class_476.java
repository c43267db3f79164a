// Stand-in de Minecraft: class_476 (GenericContainerScreen): la pantalla de un cofre.
package net.minecraft;

public class class_476 extends class_465<class_1707> {

    public class_476(class_1707 manejador, class_1661 inventario, class_2561 titulo) {
        super(manejador, inventario, titulo);
    }
}
