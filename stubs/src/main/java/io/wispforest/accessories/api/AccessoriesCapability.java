// Stand-in del mod Accessories (io.wispforest): AccessoriesCapability, las casillas de accesorios
// de una entidad, por nombre.
package io.wispforest.accessories.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;

public final class AccessoriesCapability {
    private static final Map<class_1309, AccessoriesCapability> DE = new WeakHashMap<>();
    private final Map<String, AccessoriesContainer> contenedores = new LinkedHashMap<>();

    /**
     * Every entity gets just a hat and a cape slot here, whereas the real mod builds its slots
     * from its slot data.
     */
    private AccessoriesCapability() {
        contenedores.put("hat", new AccessoriesContainer());
        contenedores.put("cape", new AccessoriesContainer());
    }

    public static synchronized AccessoriesCapability get(class_1309 entity) {
        return DE.computeIfAbsent(entity, e -> new AccessoriesCapability());
    }

    public Map<String, AccessoriesContainer> getContainers() { return contenedores; }
}
