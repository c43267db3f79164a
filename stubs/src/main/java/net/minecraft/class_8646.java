// Stand-in de Minecraft: class_8646 (ScoreboardDisplaySlot).
package net.minecraft;

/**
 * Minecraft's enum also has one sidebar slot per team color.
 */
public enum class_8646 {
    /** LIST, SIDEBAR, BELOW_NAME */
    field_45156, field_45157, field_45158
}
