// Stand-in de Fabric Loader: net.fabricmc.loader.api.Version (solo el texto de la versión).
package net.fabricmc.loader.api;

public final class Version {
    private final String texto;

    public Version(String texto) {
        this.texto = texto;
    }

    public String getFriendlyString() {
        return texto;
    }

    @Override
    public String toString() {
        return texto;
    }
}
