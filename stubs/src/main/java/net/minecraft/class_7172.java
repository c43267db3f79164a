// Stand-in de Minecraft: class_7172 (SimpleOption): un valor de las opciones.
package net.minecraft;

public class class_7172<T> {
    private T valor;

    public class_7172(T valor) {
        this.valor = valor;
    }

    /** getValue */
    public T method_41753() { return valor; }
    /** setValue */
    public void method_41748(T v) { valor = v; }
}
