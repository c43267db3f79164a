// Stand-in de Minecraft: class_897 (EntityRenderer). Sin dibujo; renderLabelIfPresent (objetivo de
// MixinFotoSinNombres) apunta en {@link #nombresDibujados} cada nombre flotante que "pinta" y lo escribe
// encima de la entidad con la fuente del juego (en unos buffers Immediate queda como texto del mundo).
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
        class_327 f = class_310.method_1551().field_1772;
        pila.method_22903();
        pila.method_46416(0f, 2.3f, 0f);   // sobre la cabeza
        f.method_27521(nombre.getString(), -f.method_1727(nombre.getString()) / 2f, 0, 0xFFFFFFFF, false,
                pila.method_23760().method_23761(), buffers, class_327.class_6415.field_33993, 0x40000000, luz);
        pila.method_22909();
    }
}
