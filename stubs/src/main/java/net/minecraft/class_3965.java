// Stand-in de Minecraft: class_3965 (BlockHitResult): la mira sobre un bloque.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 cara;
    private final class_2338 pos;
    private final boolean fallo;

    public class_3965(class_243 punto, class_2350 cara, class_2338 pos, boolean dentro) {
        this(punto, cara, pos, dentro, false);
    }

    /**
     * The inside-block flag is accepted but not stored. Minecraft's BlockHitResult keeps it for
     * isInsideBlock.
     */
    private class_3965(class_243 punto, class_2350 cara, class_2338 pos, boolean dentro, boolean fallo) {
        super(punto);
        this.cara = cara;
        this.pos = pos;
        this.fallo = fallo;
    }

    /** createMissed */
    public static class_3965 method_17778(class_243 punto, class_2350 cara, class_2338 pos) {
        return new class_3965(punto, cara, pos, false, true);
    }

    /** Mirando el bloque en pos (solo del stand-in). */
    public static class_3965 hacia(class_2338 pos) {
        return new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5),
                class_2350.field_11036, pos, false);
    }

    @Override
    public class_240 method_17783() { return fallo ? class_240.field_1333 : class_240.field_1332; }

    /** getBlockPos */
    public class_2338 method_17777() { return pos; }
    /** getSide */
    public class_2350 method_17780() { return cara; }
}
