// Stand-in de Minecraft: class_9262 (RawFilteredPair): el texto tal cual y, si lo hay, filtrado.
package net.minecraft;

import java.util.Optional;

public record class_9262<T>(T comp_2369, Optional<T> comp_2370) {
}
