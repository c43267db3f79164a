// Stand-in de Minecraft: class_4587 (MatrixStack): pila de matrices (joml). La usa class_332 para
// llevar a coordenadas de pantalla lo que se dibuja.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<class_4665> pila = new ArrayDeque<>();

    public class_4587() {
        pila.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push */
    public void method_22903() {
        class_4665 e = pila.peek();
        pila.push(new class_4665(new Matrix4f(e.posicion), new Matrix3f(e.normal)));
    }

    /** pop */
    public void method_22909() {
        // Never pops the base entry, whereas Minecraft's pop removes the top even when it is the
        // last one.
        if (pila.size() > 1) pila.pop();
    }

    /** peek */
    public class_4665 method_23760() {
        return pila.peek();
    }

    /** isEmpty: solo queda la base. */
    public boolean method_22911() {
        return pila.size() == 1;
    }

    /** translate(float) */
    public void method_46416(float x, float y, float z) {
        pila.peek().posicion.translate(x, y, z);
    }

    /** translate(double) */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        class_4665 e = pila.peek();
        e.posicion.scale(x, y, z);
        // Normals get the plain reciprocals here. Minecraft leaves them unchanged for a positive
        // uniform scale and flips them for a negative one. It normalises non-uniform reciprocals
        // by a cube root.
        if (x != 0 && y != 0 && z != 0) e.normal.scale(1f / x, 1f / y, 1f / z);
    }

    /** multiply(Quaternionf) */
    public void method_22907(Quaternionf q) {
        class_4665 e = pila.peek();
        e.posicion.rotate(q);
        e.normal.rotate(q);
    }

    /** multiply(Quaternionf, origen) */
    public void method_49278(Quaternionf q, float x, float y, float z) {
        class_4665 e = pila.peek();
        e.posicion.rotateAround(q, x, y, z);
        e.normal.rotate(q);
    }

    /** multiplyPositionMatrix */
    public void method_34425(Matrix4f m) {
        pila.peek().posicion.mul(m);
    }

    /** loadIdentity */
    public void method_34426() {
        pila.peek().posicion.identity();
        pila.peek().normal.identity();
    }

    /** Punto (x, y) llevado a coordenadas de pantalla (solo del stand-in). */
    public Vector3f aPantalla(float x, float y) {
        return pila.peek().posicion.transformPosition(new Vector3f(x, y, 0));
    }

    /** MatrixStack.Entry */
    public static class class_4665 {
        final Matrix4f posicion;
        final Matrix3f normal;

        public class_4665(Matrix4f posicion, Matrix3f normal) {
            this.posicion = posicion;
            this.normal = normal;
        }

        /** getPositionMatrix */
        public Matrix4f method_23761() {
            return posicion;
        }

        /** getNormalMatrix */
        public Matrix3f method_23762() {
            return normal;
        }
    }
}
