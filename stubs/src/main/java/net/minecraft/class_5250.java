// Stand-in de Minecraft: class_5250 (MutableText). Contenido + estilo + hijos, modificable.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final class_7417 contenido;
    private final List<class_2561> hijos = new ArrayList<>();
    private class_2583 estilo;

    public class_5250(class_7417 contenido, class_2583 estilo) {
        this.contenido = contenido;
        this.estilo = estilo == null ? class_2583.field_24360 : estilo;
    }

    @Override
    public class_7417 method_10851() {
        return contenido;
    }

    @Override
    public List<class_2561> method_10855() {
        return hijos;
    }

    @Override
    public class_2583 method_10866() {
        return estilo;
    }

    /** append(Text) */
    public class_5250 method_10852(class_2561 t) {
        hijos.add(t);
        return this;
    }

    /** append(String) */
    public class_5250 method_27693(String s) {
        return method_10852(class_2561.method_43470(s));
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 s) {
        this.estilo = s == null ? class_2583.field_24360 : s;
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> f) {
        return method_10862(f.apply(estilo));
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 f) {
        return method_10862(estilo.method_27706(f));
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... fs) {
        return method_10862(estilo.method_27707(fs));
    }

    /** fillStyle */
    public class_5250 method_27696(class_2583 s) {
        return method_10862(estilo.method_27702(s));
    }

    /**
     * Here toString gives only the plain string; Minecraft's MutableText.toString shows the
     * content together with its siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
