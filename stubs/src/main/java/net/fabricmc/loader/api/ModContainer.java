// Stand-in de Fabric Loader: net.fabricmc.loader.api.ModContainer (metadatos, origen y raíces).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

/**
 * A final class here; in Fabric Loader, ModContainer is an interface.
 */
public final class ModContainer {
    private final ModMetadata metadatos;
    private final ModOrigin origen;
    private final List<Path> raices;

    public ModContainer(ModMetadata metadatos, ModOrigin origen, List<Path> raices) {
        this.metadatos = metadatos;
        this.origen = origen;
        this.raices = List.copyOf(raices);
    }

    public ModMetadata getMetadata() {
        return metadatos;
    }

    public ModOrigin getOrigin() {
        return origen;
    }

    public List<Path> getRootPaths() {
        return raices;
    }
}
