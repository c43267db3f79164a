// Stand-in de Minecraft: class_4597 (VertexConsumerProvider) y class_4598 (Immediate). Sin dibujo: el
// Immediate solo apunta qué capas se pidieron y los textos que se dibujan con él en el mundo.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {
    class_4588 getBuffer(class_1921 capa);

    /** VertexConsumerProvider.Immediate */
    class class_4598 implements class_4597 {
        /** Solo del stand-in: las capas pedidas (lo dibujado en el mundo), sin repetir. */
        public final List<String> pedidas = new ArrayList<>();
        /** Solo del stand-in: textos dibujados en el mundo (class_327.method_27521). */
        public final List<String> textos = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 capa) {
            if (!pedidas.contains(capa.toString())) pedidas.add(capa.toString());
            return class_4588.NADA;
        }

        /** draw(layer) */
        public void method_22994(class_1921 capa) {}

        /** draw() */
        public void method_22993() {}
    }
}
