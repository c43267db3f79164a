// Stand-in del mod Accessories (io.wispforest): su ventana. CosmeticosFijos la reconoce por el
// nombre del paquete y, mientras está abierta, apunta lo que se cambia.
package io.wispforest.accessories.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class AccessoriesScreen extends class_437 {
    public AccessoriesScreen() {
        super(class_2561.method_43470("Accessories"));
    }
}
