// Stand-in de Minecraft: class_1309 (LivingEntity): lo que lleva equipado.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1309 extends class_1297 implements cc.cosmetica.core.impl.CosmeticEquipper { // la interfaz la pone Cosmetica con una mixin en el juego
    private final Map<class_1304, class_1799> equipo = new EnumMap<>(class_1304.class);

    public class_1309(class_1937 mundo) {
        super(mundo);
    }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 hueco) {
        return equipo.getOrDefault(hueco, class_1799.field_8037);
    }

    /** equipStack */
    public void method_5673(class_1304 hueco, class_1799 pila) {
        equipo.put(hueco, pila == null ? class_1799.field_8037 : pila);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    /** getOffHandStack */
    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    /** getHealth */
    public float method_6032() { return 20f; }
}
