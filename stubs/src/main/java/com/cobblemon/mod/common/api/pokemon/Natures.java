// Stand-in de Cobblemon: api.pokemon.Natures (objeto Kotlin, llamado estático). Naturalezas de datos.json.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.Datos;
import com.cobblemon.mod.common.pokemon.Nature;

import net.minecraft.class_2960;

public final class Natures {
    private Natures() {}

    public static Nature getNature(class_2960 name) {
        return name == null || !"cobblemon".equals(name.method_12836()) ? null : Datos.NATURALEZAS.get(name.method_12832());
    }
}
