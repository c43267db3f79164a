// Stand-in de Cosmetica (mod cosmetica-core): CosmeticManager, quien decide los cosméticos de una
// entidad o de un jugador de la lista. Los mods registran los suyos en CosmeticManagers.
package cc.cosmetica.core.api;

import java.util.UUID;

import net.minecraft.class_1309;

public interface CosmeticManager {
    boolean canManage(Either quien);

    Cosmetics getCosmetics(Either quien);

    /** Una entidad, o un jugador de la lista del que solo se tiene el id (entity == null). */
    final class Either {
        public final class_1309 entity;
        private final UUID id;

        public Either(UUID id, class_1309 entity) {
            this.id = id;
            this.entity = entity;
        }

        public UUID getId() { return id; }
    }
}
