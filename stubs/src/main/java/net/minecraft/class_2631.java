// Stand-in de Minecraft: class_2631 (SkullBlockEntity). Sin red: el perfil de un nombre es el de
// un jugador sin cuenta (UUID offline).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class class_2631 {
    /** fetchProfileByName */
    public static CompletableFuture<Optional<GameProfile>> method_52580(String nombre) {
        if (nombre == null || nombre.isBlank()) return CompletableFuture.completedFuture(Optional.empty());
        return CompletableFuture.completedFuture(Optional.of(new GameProfile(class_4844.method_43344(nombre), nombre)));
    }
}
