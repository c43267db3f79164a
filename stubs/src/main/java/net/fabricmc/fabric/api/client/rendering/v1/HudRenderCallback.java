// Stand-in de Fabric API: HudRenderCallback. El lanzador lo dispara en cada fotograma (HUD del juego).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (g, tick) -> {
        for (HudRenderCallback l : ls) l.onHudRender(g, tick);
    });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
