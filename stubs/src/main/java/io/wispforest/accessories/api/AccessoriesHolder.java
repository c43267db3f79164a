// Stand-in del mod Accessories (io.wispforest): AccessoriesHolder, si se ven o no los cosméticos
// de una entidad (el interruptor general de su ventana).
package io.wispforest.accessories.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;

public final class AccessoriesHolder {
    private static final Map<class_1309, AccessoriesHolder> DE = new WeakHashMap<>();
    private boolean mostrados = true;

    private AccessoriesHolder() {}

    public static synchronized AccessoriesHolder get(class_1309 entity) {
        return DE.computeIfAbsent(entity, e -> new AccessoriesHolder());
    }

    public boolean cosmeticsShown() { return mostrados; }

    public void cosmeticsShown(boolean value) { mostrados = value; }
}
