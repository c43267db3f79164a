// Stand-in de Minecraft: class_4597 (VertexConsumerProvider) y class_4598 (Immediate). Sin dibujo.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 capa);

    /** VertexConsumerProvider.Immediate */
    class class_4598 implements class_4597 {
        @Override
        public class_4588 getBuffer(class_1921 capa) {
            return class_4588.NADA;
        }

        /** draw(layer) */
        public void method_22994(class_1921 capa) {}

        /** draw() */
        public void method_22993() {}
    }
}
