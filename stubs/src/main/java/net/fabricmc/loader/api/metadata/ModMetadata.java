// Stand-in de Fabric Loader: net.fabricmc.loader.api.metadata.ModMetadata (id y versión).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/**
 * In Fabric Loader this is an interface.
 */
public final class ModMetadata {
    private final String id;
    private final Version version;

    public ModMetadata(String id, String version) {
        this.id = id;
        this.version = new Version(version);
    }

    public String getId() {
        return id;
    }

    public Version getVersion() {
        return version;
    }
}
