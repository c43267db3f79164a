// Stand-in de Minecraft: class_5321 (RegistryKey): registro + id.
package net.minecraft;

public class class_5321<T> {
    private final class_2960 registro;
    private final class_2960 valor;

    private class_5321(class_2960 registro, class_2960 valor) {
        this.registro = registro;
        this.valor = valor;
    }

    /** of(registry, id) */
    public static <T> class_5321<T> method_29179(class_5321<?> registro, class_2960 id) {
        // A null registry becomes the dimension registry here; Minecraft's RegistryKey.of would
        // throw on null.
        return new class_5321<>(registro == null ? class_2960.method_60656("dimension") : registro.valor, id);
    }

    /** getValue */
    public class_2960 method_29177() { return valor; }
    /** getRegistry */
    public class_2960 method_41185() { return registro; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && k.registro.equals(registro) && k.valor.equals(valor);
    }

    @Override
    public int hashCode() { return registro.hashCode() * 31 + valor.hashCode(); }

    @Override
    public String toString() { return "ResourceKey[" + registro + " / " + valor + "]"; }
}
