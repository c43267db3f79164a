// Stand-in de Cobblemon: api.moves.categories.DamageCategory (physical, special, status).
package com.cobblemon.mod.common.api.moves.categories;

import java.util.Locale;

public enum DamageCategory {
    PHYSICAL, SPECIAL, STATUS;

    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
