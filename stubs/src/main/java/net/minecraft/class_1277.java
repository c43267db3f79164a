// Stand-in de Minecraft: class_1277 (SimpleInventory): unos huecos cualesquiera (un cofre, una tolva...).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1277 implements class_1263 {
    private final List<class_1799> huecos;

    public class_1277(int tamano) {
        this.huecos = new ArrayList<>(Collections.nCopies(tamano, class_1799.field_8037));
    }

    @Override
    public int method_5439() { return huecos.size(); }

    @Override
    public class_1799 method_5438(int i) {
        return i >= 0 && i < huecos.size() ? huecos.get(i) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int i, class_1799 pila) {
        // Out-of-range indexes are ignored here; the game's SimpleInventory throws for them.
        if (i >= 0 && i < huecos.size()) huecos.set(i, pila == null ? class_1799.field_8037 : pila);
    }
}
