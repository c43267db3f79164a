// Stand-in de Minecraft: class_6880 (RegistryEntry) y class_6883 (RegistryEntry.Reference).
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** of(value) */
    static <T> class_6880<T> method_40223(T valor) {
        return () -> valor;
    }

    /** RegistryEntry.Reference */
    class class_6883<T> implements class_6880<T> {
        private final T valor;

        public class_6883(T valor) {
            this.valor = valor;
        }

        @Override
        public T comp_349() { return valor; }
    }
}
