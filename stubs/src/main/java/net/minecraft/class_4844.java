// Stand-in de Minecraft: class_4844 (Uuids).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_4844 {
    /** getOfflinePlayerUuid */
    public static UUID method_43344(String nombre) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nombre).getBytes(StandardCharsets.UTF_8));
    }
}
