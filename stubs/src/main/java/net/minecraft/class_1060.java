// Stand-in de Minecraft: class_1060 (TextureManager): las texturas registradas por id.
package net.minecraft;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    /** Solo del stand-in: las texturas registradas. */
    public final Map<class_2960, class_1044> texturas = new ConcurrentHashMap<>();
    private final Map<String, Integer> contadores = new ConcurrentHashMap<>();

    /** registerTexture */
    public void method_4616(class_2960 id, class_1044 t) {
        class_1044 vieja = texturas.put(id, t);
        if (vieja != null && vieja != t) vieja.close();
    }

    /** registerDynamicTexture(prefix, texture) */
    public class_2960 method_4617(String prefijo, class_1043 t) {
        int n = contadores.merge(prefijo, 1, Integer::sum);
        class_2960 id = class_2960.method_60656(String.format(Locale.ROOT, "dynamic/%s_%d", prefijo, n));
        method_4616(id, t);
        return id;
    }

    /** getTexture */
    public class_1044 method_4619(class_2960 id) {
        // An id that was never registered gives null here, where Minecraft creates and registers a
        // texture loaded from resources.
        return texturas.get(id);
    }

    /** destroyTexture */
    public void method_4615(class_2960 id) {
        class_1044 t = texturas.remove(id);
        if (t != null) t.close();
    }
}
