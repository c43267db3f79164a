// Stand-in de Minecraft: class_374 (ToastManager). Cada aviso nuevo se escribe en la salida:
// "[toast] título · texto".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    /** Solo del stand-in: los avisos a la vista. */
    public final List<class_368> avisos = new ArrayList<>();

    /** add */
    public synchronized void method_1999(class_368 aviso) {
        avisos.add(aviso);
        if (avisos.size() > 5) avisos.remove(0);
        System.out.println("[toast] " + aviso);
        System.out.flush();
    }

    /** getToast(class, type) */
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_368> T method_1997(Class<? extends T> clase, Object tipo) {
        for (class_368 a : avisos) {
            if (clase.isAssignableFrom(a.getClass()) && a.method_1987().equals(tipo)) return (T) a;
        }
        return null;
    }

    /** clear */
    public synchronized void method_2000() {
        avisos.clear();
    }

    /** Solo del stand-in: nada que animar. */
    void tick() {}
}
