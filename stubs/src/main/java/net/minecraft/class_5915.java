// Stand-in de Minecraft: class_5915 (GlowItemFrameEntity).
package net.minecraft;

public class class_5915 extends class_1533 {

    public class_5915(class_1937 mundo, class_2338 pos, class_2350 cara) {
        super(mundo, pos, cara);
    }
}
