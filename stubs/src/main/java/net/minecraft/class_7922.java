// Stand-in de Minecraft: class_7922 (DefaultedRegistry): un id desconocido da el valor por defecto.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 porDefecto;

    public class_7922(String porDefecto) {
        this.porDefecto = class_2960.method_60654(porDefecto);
    }

    @Override
    public T method_10223(class_2960 id) {
        T v = id == null ? null : porId.get(id);
        return v != null ? v : porId.get(porDefecto);
    }

    @Override
    public class_2960 method_10221(T valor) {
        class_2960 id = porValor.get(valor);
        return id != null ? id : porDefecto;
    }

    /** getDefaultId */
    public class_2960 method_10137() {
        return porDefecto;
    }
}
