// Stand-in de Minecraft: class_377 (FontStorage): un conjunto de glifos con su id.
package net.minecraft;

public class class_377 {
    private final class_2960 id;

    public class_377(class_2960 id) {
        this.id = id;
    }

    /** Id de la fuente (solo del stand-in). */
    public class_2960 id() {
        return id;
    }
}
