// Stand-in de Minecraft: class_1144 (SoundManager). No suena nada: apunta los ids de lo último que sonó.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    /** Solo del stand-in: ids de los últimos sonidos (como mucho 50). */
    public final List<String> sonados = new ArrayList<>();

    /** play */
    public synchronized void method_4873(class_1113 s) {
        sonados.add(s.method_4775().toString());
        if (sonados.size() > 50) sonados.remove(0);
    }

    /** stopAll */
    public void method_4881() {}
}
