package net.meltevia.chat;

import net.meltevia.farmers.MelteViaFarmers;

/** Datos de la mod para el chat: la versión es la del contenedor de "meltevia". */
public final class ModInfo {

    private ModInfo() {}

    public static String version() {
        return MelteViaFarmers.version();
    }
}
