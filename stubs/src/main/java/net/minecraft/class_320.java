// Stand-in de Minecraft: class_320 (Session): nombre y UUID de la cuenta.
package net.minecraft;

import java.util.UUID;

/**
 * Access token constant, unlike Minecraft's.
 */
public class class_320 {
    private final String nombre;
    private final UUID uuid;

    public class_320(String nombre, UUID uuid) {
        this.nombre = nombre;
        this.uuid = uuid;
    }

    /** getUsername */
    public String method_1676() { return nombre; }
    /** getUuidOrNull */
    public UUID method_44717() { return uuid; }
    /** getAccessToken */
    public String method_1674() { return "0"; }
}
