// Stand-in de Minecraft: class_8113 (DisplayEntity) y su class_8123 (TextDisplayEntity).
package net.minecraft;

public class class_8113 extends class_1297 {

    public class_8113(class_1937 mundo) {
        super(mundo);
    }

    /** DisplayEntity.TextDisplayEntity */
    public static class class_8123 extends class_8113 {
        public class_8123(class_1937 mundo) {
            super(mundo);
        }
    }
}
