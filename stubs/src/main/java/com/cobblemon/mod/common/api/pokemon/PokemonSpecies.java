// Stand-in de Cobblemon: api.pokemon.PokemonSpecies (objeto Kotlin, llamado estático). Especies de datos.json.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.Datos;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Collection;
import java.util.Locale;

public final class PokemonSpecies {
    private PokemonSpecies() {}

    /** Por id en el espacio cobblemon ("charizard"). */
    public static Species getByName(String name) {
        return name == null ? null : Datos.ESPECIES.get(name.toLowerCase(Locale.ROOT));
    }

    public static Species getByPokedexNumber(int number, String namespace) {
        if (!"cobblemon".equals(namespace)) return null;
        for (Species s : Datos.ESPECIES.values()) if (s.getNationalPokedexNumber() == number) return s;
        return null;
    }

    public static Collection<Species> getImplemented() {
        return Datos.ESPECIES.values();
    }
}
