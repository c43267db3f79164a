// Stand-in de Minecraft: class_3417 (SoundEvents), los sonidos que la mod usa.
package net.minecraft;

public class class_3417 {
    public static final class_6880.class_6883<class_3414> field_15015 = ref("ui.button.click");
    public static final class_6880.class_6883<class_3414> field_14793 = ref("block.note_block.bell");
    public static final class_6880.class_6883<class_3414> field_14725 = ref("block.note_block.chime");
    public static final class_6880.class_6883<class_3414> field_14989 = ref("block.note_block.flute");
    public static final class_6880.class_6883<class_3414> field_14622 = ref("block.note_block.pling");
    public static final class_6880.class_6883<class_3414> field_14624 = ref("block.note_block.bass");
    public static final class_3414 field_14627 = de("entity.experience_orb.pickup");
    public static final class_3414 field_14709 = de("entity.player.levelup");
    public static final class_3414 field_14718 = de("block.wood.place");
    public static final class_3414 field_26980 = de("block.amethyst_block.chime");
    public static final class_3414 field_14982 = de("block.chest.open");
    public static final class_3414 field_14917 = de("entity.firework_rocket.blast");
    public static final class_3414 field_14800 = de("entity.firework_rocket.twinkle");

    /**
     * Only builds the sound event, with no registration; Minecraft's SoundEvents registers each
     * sound in the sound-event registry.
     */
    private static class_3414 de(String ruta) {
        return class_3414.method_47908(class_2960.method_60656(ruta));
    }

    private static class_6880.class_6883<class_3414> ref(String ruta) {
        return new class_6880.class_6883<>(de(ruta));
    }
}
