// Stand-in de Minecraft: class_2378 (Registry): ids ↔ valores.
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    protected final Map<class_2960, T> porId = new LinkedHashMap<>();
    protected final Map<T, class_2960> porValor = new java.util.IdentityHashMap<>();

    /** register(registry, id, value) */
    public static <V, T extends V> T method_10230(class_2378<V> registro, class_2960 id, T valor) {
        // A repeated id or value silently overwrites the earlier entry in this stub, whereas
        // Minecraft's registry rejects duplicates.
        registro.porId.put(id, valor);
        registro.porValor.put(valor, id);
        return valor;
    }

    /** get(Identifier): null si no está. */
    public T method_10223(class_2960 id) {
        return id == null ? null : porId.get(id);
    }

    /** getId */
    public class_2960 method_10221(T valor) {
        return porValor.get(valor);
    }

    /** containsId */
    public boolean method_10250(class_2960 id) {
        return porId.containsKey(id);
    }

    /** getIds */
    public Set<class_2960> method_10235() {
        return porId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return porId.values().iterator();
    }
}
