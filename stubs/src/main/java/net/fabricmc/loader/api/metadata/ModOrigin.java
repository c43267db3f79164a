// Stand-in de Fabric Loader: net.fabricmc.loader.api.metadata.ModOrigin (de dónde se cargó un mod).
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

/**
 * In Fabric Loader, ModOrigin is an interface, not a class.
 */
public final class ModOrigin {
    public enum Kind { PATH, NESTED, UNKNOWN }

    private final Kind tipo;
    private final List<Path> rutas;

    public ModOrigin(Kind tipo, List<Path> rutas) {
        this.tipo = tipo;
        this.rutas = List.copyOf(rutas);
    }

    public Kind getKind() {
        return tipo;
    }

    public List<Path> getPaths() {
        if (tipo != Kind.PATH) throw new UnsupportedOperationException("origen sin rutas: " + tipo);
        return rutas;
    }
}
