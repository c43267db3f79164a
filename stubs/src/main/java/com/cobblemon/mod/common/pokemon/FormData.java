// Stand-in de Cobblemon: pokemon.FormData. Solo existe la forma normal, que toma los datos de su especie.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormData {
    private final Species species;

    public FormData(Species species) {
        this.species = species;
    }

    /**
     * Always "Normal" here, and every getter delegates to the species, unlike Cobblemon, where
     * forms can carry their own data.
     */
    public String getName() { return "Normal"; }

    public Species getSpecies() { return species; }

    public Learnset getMoves() { return species.getMoves(); }

    public List<PotentialAbility> getAbilities() { return species.getAbilities(); }

    public Map<Stat, Integer> getBaseStats() { return species.getBaseStats(); }

    public Set<EggGroup> getEggGroups() { return species.getEggGroups(); }

    public Iterable<ElementalType> getTypes() { return species.getTypes(); }
}
