// Stand-in de Cobblemon: api.pokemon.egg.EggGroup (en datos.json, el nombre en minúscula).
package com.cobblemon.mod.common.api.pokemon.egg;

public enum EggGroup {
    MONSTER, WATER_1, WATER_2, WATER_3, BUG, FLYING, FIELD, FAIRY, GRASS, HUMAN_LIKE, MINERAL, AMORPHOUS,
    DITTO, DRAGON, UNDISCOVERED
}
