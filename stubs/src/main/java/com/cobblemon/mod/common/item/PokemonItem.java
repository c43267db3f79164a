// Stand-in de Cobblemon: item.PokemonItem, el ítem que muestra un Pokémon como icono. Aquí la pila lleva
// como nombre el de la especie (para que se lea en lo que dibuja la pantalla).
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public class PokemonItem extends class_1792 {

    public static class_1799 from(Pokemon pokemon) {
        return from(pokemon.getSpecies(), pokemon.getShiny() ? new String[]{"shiny"} : new String[0]);
    }

    public static class_1799 from(Species species, String... aspects) {
        class_1799 pila = new class_1799(CobblemonItems.POKEMON_MODEL);
        String nombre = species.getTranslatedName().getString();
        pila.nombrePropio = class_2561.method_43470(aspects.length == 0 ? nombre : nombre + " " + String.join(",", aspects));
        return pila;
    }
}
