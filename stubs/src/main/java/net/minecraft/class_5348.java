// Stand-in de Minecraft: class_5348 (StringVisitable).
package net.minecraft;

public interface class_5348 {
    String getString();

    /** plain(String) */
    static class_5348 method_29430(String s) {
        return () -> s;
    }
}
