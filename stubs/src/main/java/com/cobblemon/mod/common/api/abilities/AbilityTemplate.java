// Stand-in de Cobblemon: api.abilities.AbilityTemplate. Nombre y descripción son claves de idioma (String).
package com.cobblemon.mod.common.api.abilities;

public class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public String getDisplayName() { return "cobblemon.ability." + name; }

    public String getDescription() { return "cobblemon.ability." + name + ".desc"; }
}
