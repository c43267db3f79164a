// Stand-in del mod Accessories (io.wispforest): HolderProperty, una propiedad del holder que se
// cambia (en el juego, mandándola al servidor).
package io.wispforest.accessories.networking.holder;

import io.wispforest.accessories.api.AccessoriesHolder;
import net.minecraft.class_1657;

public final class HolderProperty {
    public static final HolderProperty COSMETIC_PROP = new HolderProperty();

    private HolderProperty() {}

    public void setData(class_1657 player, Object data) {
        AccessoriesHolder.get(player).cosmeticsShown((Boolean) data);
    }
}
