// Stand-in de Minecraft: class_1109 (PositionedSoundInstance): un sonido con tono y volumen.
package net.minecraft;

/**
 * Keeps only the sound, pitch and volume; the game's instance also holds a category, position and
 * attenuation.
 */
public class class_1109 implements class_1113 {
    private final class_3414 sonido;
    private final float tono;
    private final float volumen;

    public class_1109(class_3414 sonido, float tono, float volumen) {
        this.sonido = sonido;
        this.tono = tono;
        this.volumen = volumen;
    }

    /** master(SoundEvent, pitch, volume) */
    public static class_1109 method_4757(class_3414 s, float tono, float volumen) {
        return new class_1109(s, tono, volumen);
    }

    /** master(SoundEvent, pitch) */
    public static class_1109 method_4758(class_3414 s, float tono) {
        return new class_1109(s, tono, 0.25f);
    }

    /** master(RegistryEntry<SoundEvent>, pitch) */
    public static class_1109 method_47978(class_6880<class_3414> s, float tono) {
        return new class_1109(s.comp_349(), tono, 0.25f);
    }

    @Override
    public class_2960 method_4775() { return sonido.method_14833(); }

    @Override public float method_4782() { return tono; }
    @Override public float method_4781() { return volumen; }
}
