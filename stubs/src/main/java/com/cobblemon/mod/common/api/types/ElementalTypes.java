// Stand-in de Cobblemon: api.types.ElementalTypes (objeto Kotlin, llamado estático). Tipos de datos.json.
package com.cobblemon.mod.common.api.types;

import com.cobblemon.mod.common.Datos;

import java.util.Locale;

public final class ElementalTypes {
    private ElementalTypes() {}

    public static ElementalType get(String name) {
        return name == null ? null : Datos.TIPOS.get(name.toLowerCase(Locale.ROOT));
    }
}
