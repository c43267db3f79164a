// Stand-in de Minecraft: class_746 (ClientPlayerEntity): el jugador local.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {

    /**
     * Minecraft's constructor also needs the client, network handler and stat handler.
     */
    public class_746(class_638 mundo, GameProfile perfil) {
        super(mundo, perfil);
    }
}
