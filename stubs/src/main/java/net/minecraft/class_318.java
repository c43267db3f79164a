// Stand-in de Minecraft: class_318 (ScreenshotRecorder). No hay mundo dibujado: la "captura" es un
// paisaje liso (cielo y suelo) del tamaño del framebuffer.
package net.minecraft;

public class class_318 {
    /** takeScreenshot(framebuffer) */
    public static class_1011 method_1663(class_276 fb) {
        class_1011 img = new class_1011(fb.field_1482, fb.field_1481, false);
        int horizonte = fb.field_1481 * 3 / 5;
        for (int y = 0; y < fb.field_1481; y++) {
            int abgr = y < horizonte ? 0xFFF0B070 - (y * 0x40 / Math.max(1, horizonte)) : 0xFF2E8B3A;
            for (int x = 0; x < fb.field_1482; x++) img.method_4305(x, y, abgr);
        }
        return img;
    }
}
