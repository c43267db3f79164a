// Stand-in de Fabric API: ScreenKeyboardEvents (solo los "allow" por pantalla). Si un oyente
// devuelve false, la pantalla no recibe la tecla.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    private record DePantalla(Event<AllowKeyPress> pulsa, Event<AllowKeyRelease> suelta) {}

    private static final Map<class_437, DePantalla> POR_PANTALLA = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * These are also created on first request for any screen, whereas Fabric throws an
     * IllegalStateException if the screen has not been initialized yet.
     */
    private static DePantalla de(class_437 pantalla) {
        return POR_PANTALLA.computeIfAbsent(pantalla, p -> new DePantalla(
                new Event<AllowKeyPress>(ls -> (s, k, sc, m) -> {
                    for (AllowKeyPress l : ls) if (!l.allowKeyPress(s, k, sc, m)) return false;
                    return true;
                }),
                new Event<AllowKeyRelease>(ls -> (s, k, sc, m) -> {
                    for (AllowKeyRelease l : ls) if (!l.allowKeyRelease(s, k, sc, m)) return false;
                    return true;
                })));
    }

    static void olvidar(class_437 pantalla) {
        POR_PANTALLA.remove(pantalla);
    }

    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return de(screen).pulsa();
    }

    public static Event<AllowKeyRelease> allowKeyRelease(class_437 screen) {
        return de(screen).suelta();
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }

    @FunctionalInterface
    public interface AllowKeyRelease {
        boolean allowKeyRelease(class_437 screen, int key, int scancode, int modifiers);
    }
}
