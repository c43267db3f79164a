/*
 * Resolves a skin texture by player name for display. A match found through the client by that
 * name is returned directly, without touching the cache; failing that, a cached texture is
 * returned. Otherwise a background profile-and-skin fetch is started, and a default skin built
 * from the name is returned until the fetch fills the cache. CACHE and REQUESTED are shared
 * between callers and the fetch callbacks.
 */
package net.meltevia.chat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1068;
import net.minecraft.class_2631;
import net.minecraft.class_310;
import net.minecraft.class_4844;
import net.minecraft.class_640;
import net.minecraft.class_8685;

public final class PlayerFaces {

    /** Tope de caras cacheadas — se remueve el eldest cuando se supera. */
    private static final int MAX_CACHE = 200;

    /**
     * An access-ordered map wrapped in synchronizedMap, so each get moves its key to the end. When
     * the 201st entry arrives, the least recently used name is evicted and also removed from
     * REQUESTED, so a later get can fetch it again.
     */
    private static final Map<String, class_8685> CACHE = Collections.synchronizedMap(
            new LinkedHashMap<String, class_8685>(64, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, class_8685> eldest) {
                    if (size() > MAX_CACHE) {
                        REQUESTED.remove(eldest.getKey());
                        return true;
                    }
                    return false;
                }
            }
    );
    /**
     * Lower-cased names whose fetch has started; add() returning false stops a second fetch for
     * the same name.
     */
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();

    private PlayerFaces() {}

    public static class_8685 get(String name) {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_1562() != null) {
            class_640 live = mc.method_1562().method_2874(name);
            if (live != null) return live.method_52810();
        }

        // Cache keys are lower-cased, so 'Steve' and 'steve' share one entry; the lookup above and
        // the fetch use the name as given.
        String key = name.toLowerCase();
        class_8685 cached = CACHE.get(key);
        if (cached != null) return cached;

        resolveAsync(name, key);

        // Skin por defecto mientras se resuelve la real.
        return class_1068.method_4648(class_4844.method_43344(name));
    }

    private static void resolveAsync(String name, String key) {
        if (!REQUESTED.add(key)) return;
        try {
            class_2631.method_52580(name)
                .thenCompose(optProfile -> optProfile != null && optProfile.isPresent()
                        ? class_310.method_1551().method_1582().method_52863(optProfile.get())
                        : CompletableFuture.completedFuture(null))
                .thenAccept(tex -> {
                    // A missing profile ends as null, which is not cached.
                    if (tex != null) CACHE.put(key, tex);
                })
                .exceptionally(ex -> null);
        } catch (Throwable ignored) {}
    }
}
