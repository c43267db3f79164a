// Stand-in de Minecraft: class_745 (OtherClientPlayerEntity): otro jugador visto en el mundo.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {

    public class_745(class_638 mundo, GameProfile perfil) {
        super(mundo, perfil);
    }
}
