// Stand-in de Fabric API: ScreenMouseEvents (solo los "allow" por pantalla). Si un oyente devuelve
// false, la pantalla no recibe el clic, la suelta o la rueda.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    private record DePantalla(Event<AllowMouseClick> clic, Event<AllowMouseRelease> suelta,
                              Event<AllowMouseScroll> rueda) {}

    private static final Map<class_437, DePantalla> POR_PANTALLA = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * These are also created on first request for any screen, whereas Fabric throws an
     * IllegalStateException if the screen has not been initialized yet.
     */
    private static DePantalla de(class_437 pantalla) {
        return POR_PANTALLA.computeIfAbsent(pantalla, p -> new DePantalla(
                new Event<AllowMouseClick>(ls -> (s, x, y, b) -> {
                    for (AllowMouseClick l : ls) if (!l.allowMouseClick(s, x, y, b)) return false;
                    return true;
                }),
                new Event<AllowMouseRelease>(ls -> (s, x, y, b) -> {
                    for (AllowMouseRelease l : ls) if (!l.allowMouseRelease(s, x, y, b)) return false;
                    return true;
                }),
                new Event<AllowMouseScroll>(ls -> (s, x, y, h, v) -> {
                    for (AllowMouseScroll l : ls) if (!l.allowMouseScroll(s, x, y, h, v)) return false;
                    return true;
                })));
    }

    static void olvidar(class_437 pantalla) {
        POR_PANTALLA.remove(pantalla);
    }

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return de(screen).clic();
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return de(screen).suelta();
    }

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return de(screen).rueda();
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, double mouseX, double mouseY, int button);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY,
                                 double horizontalAmount, double verticalAmount);
    }
}
