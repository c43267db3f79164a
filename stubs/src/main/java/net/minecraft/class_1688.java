// Stand-in de Minecraft: class_1688 (AbstractMinecartEntity).
package net.minecraft;

public class class_1688 extends class_1297 {

    public class_1688(class_1937 mundo) {
        super(mundo);
    }
}
