// Stand-in de Cobblemon: client.gui.PokemonGuiUtilsKt (funciones de fichero Kotlin). Sin dibujo: el modelo
// 3D no se pinta.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {}

    /**
     * Empty body in this stub, so nothing is drawn, unlike Cobblemon's function, which renders the
     * Pokémon's model.
     */
    public static void drawProfilePokemon(RenderablePokemon renderablePokemon, class_4587 matrixStack, Quaternionf rotation,
                                          PoseType poseType, FloatingState state, float partialTicks, float scale,
                                          boolean applyProfileTransform, boolean applyBaseScale,
                                          float r, float g, float b, float a, float headYaw, float headPitch) {
    }
}
