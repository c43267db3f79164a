// Stand-in de Cobblemon: api.types.ElementalType. Nombre en inglés, nombre visible traducible y matiz RGB.
package com.cobblemon.mod.common.api.types;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class ElementalType {
    private final String name;
    private final int hue;

    public ElementalType(String name, int hue) {
        this.name = name;
        this.hue = hue;
    }

    public String getName() { return name; }

    public class_5250 getDisplayName() { return class_2561.method_43471("cobblemon.type." + name); }

    public int getHue() { return hue; }

    @Override
    public String toString() { return name; }
}
