package net.meltevia.farmers.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Acceso a la función con la que la fuente del juego resuelve sus conjuntos de
 * glifos por id; sirve para crear fuentes propias a partir de ella.
 */
@Mixin(net.minecraft.class_327.class)
public interface AccesoFuente {

    /**
     * The string must name the field in the target class; Letra.fuente casts the game font to this
     * interface to read it.
     */
    @Accessor("fonts")
    java.util.function.Function<net.minecraft.class_2960, net.minecraft.class_377> meltevia$fuentes();
}
