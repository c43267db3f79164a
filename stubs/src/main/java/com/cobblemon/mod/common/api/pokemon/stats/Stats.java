// Stand-in de Cobblemon: api.pokemon.stats.Stats, las seis estadísticas permanentes (en este orden).
package com.cobblemon.mod.common.api.pokemon.stats;

import net.minecraft.class_2561;

public enum Stats implements Stat {
    HP("hp"), ATTACK("attack"), DEFENCE("defence"), SPECIAL_ATTACK("special_attack"),
    SPECIAL_DEFENCE("special_defence"), SPEED("speed");

    private final String id;

    Stats(String id) {
        this.id = id;
    }

    @Override
    public class_2561 getDisplayName() { return class_2561.method_43471("cobblemon.stat." + id + ".name"); }
}
