// Stand-in de Cosmetica (mod cosmetica-core): CosmeticEquipper, lo que Cosmetica añade a cada
// entidad viva (en el juego, con un mixin; aquí class_1309 la implementa).
package cc.cosmetica.core.impl;

import cc.cosmetica.core.api.CosmeticManager;
import cc.cosmetica.core.api.CosmeticManagers;
import net.minecraft.class_1309;

public interface CosmeticEquipper {
    /** Vuelve a preguntar a los gestores registrados qué lleva esta entidad. */
    default void cosmeticacore$pollCosmetics() {
        class_1309 e = (class_1309) this;
        CosmeticManagers.aplicar(e, new CosmeticManager.Either(e.method_5667(), e), null);
    }
}
