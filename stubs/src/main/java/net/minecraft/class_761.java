// Stand-in de Minecraft: class_761 (WorldRenderer).
package net.minecraft;

public class class_761 {
    /** getLightmapCoordinates(world, pos): siempre a plena luz. */
    public static int method_23794(class_1937 mundo, class_2338 pos) {
        return 0xF000F0;
    }
}
