// Stand-in de Minecraft: class_1664 (PlayerModelPart): las capas de la piel.
package net.minecraft;

public enum class_1664 {
    /** CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT */
    field_7559, field_7564, field_7568, field_7570, field_7566, field_7565, field_7563
}
