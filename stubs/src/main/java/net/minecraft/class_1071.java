// Stand-in de Minecraft: class_1071 (PlayerSkinProvider). Sin red: la piel por defecto.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.concurrent.CompletableFuture;

public class class_1071 {
    /** fetchSkinTextures */
    public CompletableFuture<class_8685> method_52863(GameProfile perfil) {
        return CompletableFuture.completedFuture(method_52862(perfil));
    }

    /** getSkinTextures */
    public class_8685 method_52862(GameProfile perfil) {
        return class_1068.method_4648(perfil.getId());
    }
}
