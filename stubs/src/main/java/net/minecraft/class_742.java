// Stand-in de Minecraft: class_742 (AbstractClientPlayerEntity).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {

    public class_742(class_638 mundo, GameProfile perfil) {
        super(mundo, perfil);
    }

    /** getSkinTextures */
    public class_8685 method_52814() {
        // Default skin only; Minecraft prefers the player-list entry's skin.
        return class_1068.method_4648(method_5667());
    }

    /** getPlayerListEntry */
    public class_640 method_3123() {
        class_634 red = class_310.method_1551().method_1562();
        return red == null ? null : red.method_2871(method_5667());
    }
}
