// Stand-in de Minecraft: class_2561 (Text). Árbol de texto sencillo: contenido, estilo e hijos.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {

    /** getContent */
    class_7417 method_10851();

    /** getSiblings */
    List<class_2561> method_10855();

    /** getStyle */
    class_2583 method_10866();

    /** getString: el contenido propio seguido del de los hijos. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(method_10851().texto());
        for (class_2561 h : method_10855()) sb.append(h.getString());
        return sb.toString();
    }

    /** copy */
    default class_5250 method_27661() {
        class_5250 c = new class_5250(method_10851(), method_10866());
        for (class_2561 h : method_10855()) c.method_10852(h.method_27661());
        return c;
    }

    /** asOrderedText: los trozos con su estilo ya heredado. */
    default class_5481 method_30937() {
        return class_5481.de(this);
    }

    /** literal */
    static class_5250 method_43470(String s) {
        return new class_5250(new class_8828(s), class_2583.field_24360);
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }

    /** translatable */
    static class_5250 method_43471(String clave) {
        return new class_5250(new class_2588(clave, new Object[0]), class_2583.field_24360);
    }

    /** translatable con argumentos */
    static class_5250 method_43469(String clave, Object... args) {
        return new class_5250(new class_2588(clave, args), class_2583.field_24360);
    }

    /** of(String): literal ya inmutable (aquí el mismo árbol). */
    static class_2561 method_30163(String s) {
        return method_43470(s);
    }
}
