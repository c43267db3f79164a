// Stand-in de Minecraft: class_490 (InventoryScreen). Solo dibujar una entidad (aquí, nada).
package net.minecraft;

public class class_490 extends class_465<class_1703> {

    public class_490(class_1657 jugador) {
        super(new class_1703(0), jugador.method_31548(), class_2561.method_43470("Inventario"));
    }

    /** drawEntity(context, x1, y1, x2, y2, size, f, mouseX, mouseY, entity) */
    public static void method_2486(class_332 g, int x1, int y1, int x2, int y2, int tamano, float f,
                                   float mx, float my, class_1309 entidad) {
    }

    /** drawEntity(context, x, y, size, translation, rotation, cameraRotation, entity) */
    public static void method_48472(class_332 g, float x, float y, float tamano, org.joml.Vector3f desplazamiento,
                                    org.joml.Quaternionf giro, org.joml.Quaternionf giroCamara, class_1309 entidad) {
    }
}
