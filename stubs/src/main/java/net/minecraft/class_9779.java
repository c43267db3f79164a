// Stand-in de Minecraft: class_9779 (RenderTickCounter).
package net.minecraft;

/**
 * Fixed values here; Minecraft's counter tracks real frame timing.
 */
public interface class_9779 {
    /** Uno fijo: siempre al principio del tick (solo del stand-in). */
    class_9779 FIJO = new class_9779() {};

    /** getLastFrameDuration */
    default float method_60636() { return 1f; }
    /** getTickDelta(ignoreFreeze) */
    default float method_60637(boolean ignorarPausa) { return 0f; }
}
