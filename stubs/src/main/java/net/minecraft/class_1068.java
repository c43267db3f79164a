// Stand-in de Minecraft: class_1068 (DefaultSkinHelper): la piel por defecto según el UUID.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    private static final String[] PIELES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    /** getSkinTextures(UUID) */
    public static class_8685 method_4648(UUID uuid) {
        // A null UUID acts as hash 0 here, where Minecraft calls hashCode on it directly.
        int i = Math.floorMod(uuid == null ? 0 : uuid.hashCode(), PIELES.length * 2);
        boolean fino = i % 2 == 0;
        String ruta = "textures/entity/player/" + (fino ? "slim/" : "wide/") + PIELES[i / 2] + ".png";
        return new class_8685(class_2960.method_60656(ruta), null, null, null,
                fino ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123, true);
    }
}
