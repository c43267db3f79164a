// Stand-in de Minecraft: class_1144 (SoundManager). No suena nada: escribe una línea por sonido.
package net.minecraft;

public class class_1144 {

    /** play: "[sonido] id volumen tono". */
    public void method_4873(class_1113 s) {
        System.out.printf(java.util.Locale.ROOT, "[sonido] %s %.2f %.2f%n", s.method_4775(), s.method_4781(), s.method_4782());
        System.out.flush();
    }

    /** stopAll */
    public void method_4881() {}
}
