// Stand-in de Cosmetica (mod cosmetica-core): NoneCosmetics, no llevar nada.
package cc.cosmetica.core.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public final class NoneCosmetics implements Cosmetics {
    public static final NoneCosmetics NONE = new NoneCosmetics();

    private NoneCosmetics() {}

    @Override public Optional<ImageCosmetic> getCloak() { return Optional.empty(); }
    @Override public Optional<ImageCosmetic> getElytra() { return Optional.empty(); }
    @Override public Collection<Accessory> getAccessories() { return List.of(); }
}
