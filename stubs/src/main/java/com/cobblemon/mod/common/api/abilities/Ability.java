// Stand-in de Cobblemon: api.abilities.Ability, la habilidad que tiene un Pokémon.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final AbilityTemplate template;

    public Ability(AbilityTemplate template) {
        this.template = template;
    }

    public AbilityTemplate getTemplate() { return template; }

    public String getName() { return template.getName(); }
}
