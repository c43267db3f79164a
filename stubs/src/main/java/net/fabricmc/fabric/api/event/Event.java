// Stand-in de Fabric API: net.fabricmc.fabric.api.event.Event. Una lista simple de oyentes; el
// invocador los recorre en orden de registro y el lanzador lo usa para disparar el evento.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> oyentes = new CopyOnWriteArrayList<>();
    private final T invocador;

    /** @param fabrica construye el invocador a partir de la lista viva de oyentes */
    public Event(Function<List<T>, T> fabrica) {
        this.invocador = fabrica.apply(oyentes);
    }

    public void register(T oyente) {
        oyentes.add(oyente);
    }

    public T invoker() {
        return invocador;
    }
}
