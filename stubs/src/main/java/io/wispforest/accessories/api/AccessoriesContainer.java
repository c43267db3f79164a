// Stand-in del mod Accessories (io.wispforest): AccessoriesContainer, una casilla; renderOptions()
// dice, por hueco, si su cosmético se ve (la lista se cambia en el sitio).
package io.wispforest.accessories.api;

import java.util.ArrayList;
import java.util.List;

public final class AccessoriesContainer {
    private final List<Boolean> opciones = new ArrayList<>(List.of(true));

    public List<Boolean> renderOptions() { return opciones; }
}
