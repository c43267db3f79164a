// Stand-in de Minecraft: class_2820 (BookUpdateC2SPacket): las páginas nuevas del libro de una ranura.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public record class_2820(int comp_2216, List<String> comp_2217, Optional<String> comp_2218) implements class_2596<Object> {
    @Override
    public String toString() {
        return "libro (ranura " + comp_2216 + ", " + comp_2217.size() + " páginas"
                + comp_2218.map(t -> ", firmado «" + t + "»").orElse("") + ")";
    }
}
