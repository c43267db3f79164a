// Stand-in de Cobblemon: api.abilities.Abilities (objeto Kotlin, llamado estático). Habilidades de datos.json.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.Datos;

import java.util.Collection;
import java.util.Locale;

public final class Abilities {
    private Abilities() {}

    public static AbilityTemplate get(String name) {
        return name == null ? null : Datos.HABILIDADES.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<AbilityTemplate> all() {
        return Datos.HABILIDADES.values();
    }
}
