// Stand-in de Cobblemon: api.moves.MoveTemplate. Datos de un movimiento; nombre y descripción traducibles.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class MoveTemplate {
    private final String name;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power;
    private final double accuracy;
    private final int pp;
    private final int priority;

    public MoveTemplate(String name, ElementalType elementalType, String categoria, double power, double accuracy,
                        int pp, int priority) {
        this.name = name;
        this.elementalType = elementalType;
        this.damageCategory = DamageCategory.valueOf(categoria.toUpperCase(Locale.ROOT));
        this.power = power;
        this.accuracy = accuracy;
        this.pp = pp;
        this.priority = priority;
    }

    public String getName() { return name; }

    public class_5250 getDisplayName() { return class_2561.method_43471("cobblemon.move." + name); }

    public class_5250 getDescription() { return class_2561.method_43471("cobblemon.move." + name + ".desc"); }

    public ElementalType getElementalType() { return elementalType; }

    public DamageCategory getDamageCategory() { return damageCategory; }

    public double getPower() { return power; }

    public double getAccuracy() { return accuracy; }

    public int getPp() { return pp; }

    public int getPriority() { return priority; }
}
