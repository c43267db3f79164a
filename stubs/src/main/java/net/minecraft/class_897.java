// Stand-in de Minecraft: class_897 (EntityRenderer). Sin dibujo; renderLabelIfPresent (objetivo de
// MixinFotoSinNombres) apunta en {@link #nombresDibujados} cada nombre flotante que "pinta".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_897<T extends class_1297> {
    /** Solo del stand-in: los nombres flotantes dibujados (para comprobar el mixin). */
    public static final List<String> nombresDibujados = new ArrayList<>();

    /** render */
    public void method_3936(T entidad, float yaw, float parcial, class_4587 pila, class_4597 buffers, int luz) {
        method_3926(entidad, entidad.method_5476(), pila, buffers, luz, parcial);
    }

    /** renderLabelIfPresent(entity, text, matrices, vertexConsumers, light, tickDelta) */
    public void method_3926(T entidad, class_2561 nombre, class_4587 pila, class_4597 buffers, int luz, float parcial) {
        nombresDibujados.add(nombre.getString());
    }
}
