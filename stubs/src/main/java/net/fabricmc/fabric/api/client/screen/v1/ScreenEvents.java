// Stand-in de Fabric API: ScreenEvents. AFTER_INIT es global; afterRender/afterTick/remove son por
// pantalla y, como en Fabric, se vacían cada vez que la pantalla se vuelve a iniciar (reiniciar).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = new Event<>(ls -> (client, screen, w, h) -> {
        for (AfterInit l : ls) l.afterInit(client, screen, w, h);
    });

    private record DePantalla(Event<AfterRender> render, Event<AfterTick> tick, Event<Remove> quitar) {}

    private static final Map<class_437, DePantalla> POR_PANTALLA = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * These events are created on first request for any screen, even one that has not been
     * initialized, whereas Fabric throws an IllegalStateException when a screen's events are asked
     * for before its init.
     */
    private static DePantalla de(class_437 pantalla) {
        return POR_PANTALLA.computeIfAbsent(pantalla, p -> new DePantalla(
                new Event<AfterRender>(ls -> (s, g, mx, my, d) -> {
                    for (AfterRender l : ls) l.afterRender(s, g, mx, my, d);
                }),
                new Event<AfterTick>(ls -> s -> {
                    for (AfterTick l : ls) l.afterTick(s);
                }),
                new Event<Remove>(ls -> s -> {
                    for (Remove l : ls) l.onRemove(s);
                })));
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return de(screen).render();
    }

    public static Event<AfterTick> afterTick(class_437 screen) {
        return de(screen).tick();
    }

    public static Event<Remove> remove(class_437 screen) {
        return de(screen).quitar();
    }

    /** Antes de iniciar (o reiniciar) una pantalla: olvida sus eventos propios, de ratón y de teclado. */
    public static void reiniciar(class_437 pantalla) {
        POR_PANTALLA.remove(pantalla);
        ScreenMouseEvents.olvidar(pantalla);
        ScreenKeyboardEvents.olvidar(pantalla);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterTick {
        void afterTick(class_437 screen);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }
}
