// Stand-in de Cobblemon: api.moves.Moves (objeto Kotlin, llamado estático). Movimientos de datos.json.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.Datos;

import java.util.Collection;
import java.util.Locale;

public final class Moves {
    private Moves() {}

    public static MoveTemplate getByName(String name) {
        return name == null ? null : Datos.MOVIMIENTOS.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<MoveTemplate> all() {
        return Datos.MOVIMIENTOS.values();
    }
}
