// Stand-in de Minecraft: class_757 (GameRenderer). Solo el campo de visión (objetivo de MixinZoomCamara).
package net.minecraft;

public class class_757 {
    /** Campo de visión de las opciones (solo del stand-in). */
    public double fovOpciones = 70.0;

    /** getFov(camera, tickDelta, changingFov) */
    public double method_3196(class_4184 camara, float parcial, boolean conAjuste) {
        return conAjuste ? fovOpciones : 70.0;
    }
}
