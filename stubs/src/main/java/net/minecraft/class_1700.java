// Stand-in de Minecraft: class_1700 (HopperMinecartEntity), la vagoneta con tolva.
package net.minecraft;

public class class_1700 extends class_1688 {

    public class_1700(class_1937 mundo) {
        super(mundo);
    }
}
