// Stand-in de Cobblemon: pokemon.PokemonStats (IVs o EVs de un Pokémon).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.HashMap;
import java.util.Map;

public class PokemonStats {
    private final Map<Stat, Integer> valores = new HashMap<>();

    /** Los seis valores en el orden de Stats. */
    public PokemonStats(int[] seis) {
        for (int i = 0; i < 6; i++) valores.put(Stats.values()[i], seis[i]);
    }

    public Integer get(Stat stat) { return valores.get(stat); }
}
