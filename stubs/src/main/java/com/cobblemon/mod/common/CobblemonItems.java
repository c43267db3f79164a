// Stand-in de Cobblemon: CobblemonItems. Registra en el registro de ítems del stand-in de Minecraft las
// Poké Balls que el mod busca por id, el ítem de modelo de Pokémon y los objetos de datos.json.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.item.PokemonItem;
import com.google.gson.JsonArray;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonItems {
    public static final class_1792 POKE_BALL = registrar("poke_ball", new class_1792());
    public static final class_1792 GREAT_BALL = registrar("great_ball", new class_1792());
    public static final class_1792 ULTRA_BALL = registrar("ultra_ball", new class_1792());
    public static final class_1792 MASTER_BALL = registrar("master_ball", new class_1792());
    public static final PokemonItem POKEMON_MODEL = registrar("pokemon_model", new PokemonItem());

    private CobblemonItems() {}

    /** Solo del stand-in: lo que haría Cobblemon al arrancar (ítems y datos cargados). */
    public static void iniciar() {
        Datos.ESPECIES.size();
    }

    static void registrar(JsonArray objetos) {
        objetos.forEach(e -> {
            class_2960 id = class_2960.method_60655("cobblemon", e.getAsString());
            if (!class_7923.field_41178.method_10250(id)) registrar(e.getAsString(), new class_1792());
        });
    }

    private static <T extends class_1792> T registrar(String ruta, T item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", ruta), item);
    }
}
