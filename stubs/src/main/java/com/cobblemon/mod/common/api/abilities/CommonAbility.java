// Stand-in de Cobblemon: api.abilities.CommonAbility, habilidad posible normal (no oculta).
package com.cobblemon.mod.common.api.abilities;

public class CommonAbility implements PotentialAbility {
    private final AbilityTemplate template;

    public CommonAbility(AbilityTemplate template) {
        this.template = template;
    }

    @Override
    public AbilityTemplate getTemplate() { return template; }
}
