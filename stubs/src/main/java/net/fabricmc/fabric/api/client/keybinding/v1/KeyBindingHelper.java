// Stand-in de Fabric API: KeyBindingHelper. Guarda las teclas del mod; el lanzador las añade a
// GameOptions.allKeys (como hace Fabric al cargar las opciones) y las pulsa.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    private static final List<class_304> REGISTRADAS = new CopyOnWriteArrayList<>();

    public static class_304 registerKeyBinding(class_304 tecla) {
        REGISTRADAS.add(tecla);
        return tecla;
    }

    /** Las teclas registradas por el mod, en orden (para el lanzador). */
    public static List<class_304> registradas() {
        return List.copyOf(REGISTRADAS);
    }
}
