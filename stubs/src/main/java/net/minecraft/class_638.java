// Stand-in de Minecraft: class_638 (ClientWorld): las entidades que el cliente ve.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 extends class_1937 {
    private final List<class_1297> entidades = new CopyOnWriteArrayList<>();

    /** Añade una entidad al mundo (solo del stand-in). */
    public void anadir(class_1297 e) {
        e.field_6002 = this;
        entidades.add(e);
    }

    /** removeEntity */
    public void method_2945(int id, Object motivo) {
        // Only drops it from the list, ignoring the reason; Minecraft also marks the entity
        // removed with that reason.
        entidades.removeIf(e -> e.method_5628() == id);
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return entidades;
    }

    /** getPlayers */
    public List<class_742> method_18456() {
        List<class_742> out = new ArrayList<>();
        for (class_1297 e : entidades) if (e instanceof class_742 p) out.add(p);
        return out;
    }

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        for (class_1297 e : entidades) if (e instanceof class_1657 p && p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        for (class_1297 e : entidades) if (e.method_5628() == id) return e;
        return null;
    }
}
