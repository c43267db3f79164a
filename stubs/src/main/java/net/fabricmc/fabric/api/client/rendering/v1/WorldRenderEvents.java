// Stand-in de Fabric API: WorldRenderEvents (AFTER_ENTITIES y END del dibujo del mundo).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(ls -> ctx -> {
        for (AfterEntities l : ls) l.afterEntities(ctx);
    });

    public static final Event<End> END = new Event<>(ls -> ctx -> {
        for (End l : ls) l.onEnd(ctx);
    });

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface End {
        void onEnd(WorldRenderContext context);
    }
}
