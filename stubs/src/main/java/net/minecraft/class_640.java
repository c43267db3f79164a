// Stand-in de Minecraft: class_640 (PlayerListEntry): una línea de la lista de jugadores (TAB).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 implements cc.cosmetica.core.impl.CosmeticaPlayerInfo { // ídem
    private final GameProfile perfil;
    private class_2561 nombreMostrado;
    private int latencia;

    public class_640(GameProfile perfil) {
        this.perfil = perfil;
    }

    /** getProfile */
    public GameProfile method_2966() { return perfil; }
    /** getDisplayName (null = el nombre normal) */
    public class_2561 method_2971() { return nombreMostrado; }
    /** setDisplayName */
    public void method_2962(class_2561 t) { nombreMostrado = t; }
    /** getLatency */
    public int method_2959() { return latencia; }
    /** getSkinTextures */
    public class_8685 method_52810() { return class_1068.method_4648(perfil.getId()); }
}
