// Stand-in de Cobblemon: api.abilities.PotentialAbility, una habilidad posible de una especie.
package com.cobblemon.mod.common.api.abilities;

public interface PotentialAbility {
    AbilityTemplate getTemplate();
}
