// Stand-in de Cobblemon: api.pokemon.stats.Stat.
package com.cobblemon.mod.common.api.pokemon.stats;

import net.minecraft.class_2561;

public interface Stat {
    class_2561 getDisplayName();
}
