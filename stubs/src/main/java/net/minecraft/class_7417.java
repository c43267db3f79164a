// Stand-in de Minecraft: class_7417 (TextContent).
package net.minecraft;

public interface class_7417 {
    /** Texto plano del contenido (solo del stand-in). */
    String texto();
}
