// Stand-in de Cobblemon: api.types.tera.TeraType. El teratipo de un Pokémon, con su nombre visible.
package com.cobblemon.mod.common.api.types.tera;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class TeraType {
    private final String name;

    public TeraType(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public class_5250 getDisplayName() { return class_2561.method_43471("cobblemon.type." + name); }
}
