// Stand-in de Minecraft: class_3414 (SoundEvent): un id de sonido.
package net.minecraft;

public class class_3414 {
    private final class_2960 id;

    public class_3414(class_2960 id) {
        this.id = id;
    }

    /** of(Identifier) */
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }

    /** getId */
    public class_2960 method_14833() { return id; }

    @Override
    public String toString() { return id.toString(); }
}
