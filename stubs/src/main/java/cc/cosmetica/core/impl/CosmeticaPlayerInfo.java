// Stand-in de Cosmetica (mod cosmetica-core): lo que Cosmetica añade a cada entrada de la lista de
// jugadores (class_640, en el juego con un mixin): cambiarle el gestor de cosméticos.
package cc.cosmetica.core.impl;

import cc.cosmetica.core.api.CosmeticManager;
import cc.cosmetica.core.api.CosmeticManagers;
import net.minecraft.class_640;

public interface CosmeticaPlayerInfo {
    default void cosmeticacore$updateCosmetics(CosmeticManager manager) {
        CosmeticManagers.aplicar(this, new CosmeticManager.Either(((class_640) this).method_2966().getId(), null), manager);
    }
}
