// Stand-in del mod Accessories (io.wispforest): su ventana. CosmeticosFijos la reconoce por el
// nombre del paquete y, mientras está abierta, apunta lo que se cambia. Solo trae los interruptores
// de mostrar/ocultar del jugador: el general de los cosméticos y uno por hueco de cada casilla.
package io.wispforest.accessories.client.gui;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.api.AccessoriesHolder;
import io.wispforest.accessories.networking.holder.HolderProperty;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class AccessoriesScreen extends class_437 {
    private int y;

    public AccessoriesScreen() {
        super(class_2561.method_43470("Accessories"));
    }

    @Override
    protected void method_25426() {
        class_1657 yo = field_22787.field_1724;
        if (yo == null) return;
        y = 30;
        AccessoriesHolder h = AccessoriesHolder.get(yo);
        interruptor("Cosméticos", h::cosmeticsShown, () -> HolderProperty.COSMETIC_PROP.setData(yo, !h.cosmeticsShown()));
        for (Map.Entry<String, AccessoriesContainer> e : AccessoriesCapability.get(yo).getContainers().entrySet()) {
            List<Boolean> l = e.getValue().renderOptions();
            for (int i = 0; i < l.size(); i++) {
                int k = i;
                interruptor(e.getKey() + " " + i, () -> l.get(k), () -> l.set(k, !l.get(k)));
            }
        }
    }

    private void interruptor(String nombre, BooleanSupplier seVe, Runnable cambiar) {
        method_37063(class_4185.method_46430(etiqueta(nombre, seVe), b -> {
            cambiar.run();
            b.method_25355(etiqueta(nombre, seVe));
        }).method_46434(field_22789 / 2 - 80, y, 160, 20).method_46431());
        y += 24;
    }

    private static class_2561 etiqueta(String nombre, BooleanSupplier seVe) {
        return class_2561.method_43470(nombre + ": " + (seVe.getAsBoolean() ? "se ve" : "oculto"));
    }
}
