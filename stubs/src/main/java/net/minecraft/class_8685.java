// Stand-in de Minecraft: class_8685 (SkinTextures): las texturas de la piel de un jugador.
package net.minecraft;

public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628,
                         class_7920 comp_1629, boolean comp_1630) {

    /** SkinTextures.Model */
    public enum class_7920 { field_41122, field_41123 }
}
