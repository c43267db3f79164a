// Stand-in de Cosmetica (mod cosmetica-core): CosmeticManagers, el registro de gestores.
// Se consultan de menor a mayor prioridad y manda el primero que puede con la entidad o el
// jugador. Lo que queda aplicado a cada uno se guarda (sin pintarlo) y se lee con de(...).
package cc.cosmetica.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class CosmeticManagers {
    private static final List<Map.Entry<Integer, CosmeticManager>> GESTORES = new ArrayList<>();
    private static final Map<Object, Cosmetics> PUESTOS = Collections.synchronizedMap(new WeakHashMap<>());

    private CosmeticManagers() {}

    public static synchronized void registerCosmeticManager(int priority, CosmeticManager manager) {
        GESTORES.add(Map.entry(priority, manager));
        GESTORES.sort(Map.Entry.comparingByKey());
    }

    /** Lo que se pintaría ahora en esa entidad, o en el jugador de esa entrada de la lista. */
    public static Cosmetics de(Object quien) {
        return PUESTOS.getOrDefault(quien, NoneCosmetics.NONE);
    }

    /** Decide de nuevo lo que lleva: primero el gestor dado, si puede con él; luego los registrados. */
    public static synchronized void aplicar(Object clave, CosmeticManager.Either quien, CosmeticManager propio) {
        List<CosmeticManager> orden = new ArrayList<>();
        if (propio != null) orden.add(propio);
        for (Map.Entry<Integer, CosmeticManager> e : GESTORES) orden.add(e.getValue());
        Cosmetics puesto = NoneCosmetics.NONE;
        for (CosmeticManager m : orden) {
            if (m.canManage(quien)) {
                puesto = m.getCosmetics(quien);
                break;
            }
        }
        PUESTOS.put(clave, puesto);
    }
}
