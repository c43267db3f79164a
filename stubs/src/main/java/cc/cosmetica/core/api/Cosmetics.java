// Stand-in de Cosmetica (mod cosmetica-core): Cosmetics, lo que lleva una entidad (capa, élitros,
// accesorios). Sin pintar nada: lo aplicado se lee con CosmeticManagers.de(...).
package cc.cosmetica.core.api;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.class_1309;

public interface Cosmetics {
    Optional<ImageCosmetic> getCloak();

    Optional<ImageCosmetic> getElytra();

    Collection<Accessory> getAccessories();

    /** La entidad pasa a llevar lo que diga ese gestor; con null, lo que digan los registrados. */
    static void updateCosmetics(class_1309 entity, CosmeticManager manager) {
        CosmeticManagers.aplicar(entity, new CosmeticManager.Either(entity.method_5667(), entity), manager);
    }
}
