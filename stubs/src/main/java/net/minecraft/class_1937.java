// Stand-in de Minecraft: class_1937 (World): dimensión, marcador y bloques puestos a mano.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    /** OVERWORLD / THE_NETHER / THE_END */
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(null, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(null, class_2960.method_60656("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(null, class_2960.method_60656("the_end"));

    private class_5321<class_1937> dimension = field_25179;
    private final class_269 marcador = new class_269();
    /** Solo del stand-in: los bloques que no son aire. */
    public final Map<class_2338, class_2680> bloques = new HashMap<>();

    /** getRegistryKey: la dimensión. */
    public class_5321<class_1937> method_27983() { return dimension; }

    /** Cambia de dimensión (solo del stand-in). */
    public void dimension(class_5321<class_1937> d) { dimension = d; }

    /** getScoreboard */
    public class_269 method_8428() { return marcador; }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        return bloques.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** setBlockState */
    public boolean method_8501(class_2338 pos, class_2680 estado) {
        if (estado == null || estado.method_26204() == class_2246.field_10124) bloques.remove(pos);
        else bloques.put(pos, estado);
        return true;
    }

    /** isClient */
    public boolean method_8608() { return true; }

    /** getTime */
    public long method_8510() { return 0; }
}
