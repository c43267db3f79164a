// Stand-in de Minecraft: class_4597 (VertexConsumerProvider) y class_4598 (Immediate). Sin dibujo:
// solo apunta qué capas se pidieron.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 capa);

    /** VertexConsumerProvider.Immediate */
    class class_4598 implements class_4597 {
        /** Solo del stand-in: las capas pedidas (lo dibujado en el mundo), sin repetir. */
        public final java.util.List<String> pedidas = new java.util.ArrayList<>();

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
