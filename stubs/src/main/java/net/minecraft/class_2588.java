// Stand-in de Minecraft: class_2588 (TranslatableTextContent). Se traduce con class_1074 (I18n).
package net.minecraft;

public class class_2588 implements class_7417 {
    private final String clave;
    private final Object[] args;

    public class_2588(String clave, Object[] args) {
        this.clave = clave;
        this.args = args == null ? new Object[0] : args;
    }

    /** getKey */
    public String method_11022() {
        return clave;
    }

    /** getArgs */
    public Object[] method_11023() {
        return args;
    }

    @Override
    public String texto() {
        Object[] planos = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // This stub flattens text arguments to plain strings and loses their styles, whereas
            // Minecraft keeps them styled.
            planos[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
        }
        return class_1074.method_4662(clave, planos);
    }

    @Override
    public String toString() {
        return "translation{key='" + clave + "'}";
    }
}
