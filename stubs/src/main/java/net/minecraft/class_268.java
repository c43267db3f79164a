// Stand-in de Minecraft: class_268 (Team): prefijo y sufijo del nombre.
package net.minecraft;

public class class_268 {
    private final String nombre;
    private class_2561 prefijo = class_2561.method_43473();
    private class_2561 sufijo = class_2561.method_43473();

    public class_268(String nombre) {
        this.nombre = nombre;
    }

    /** getName */
    public String method_1197() { return nombre; }
    /** getPrefix / setPrefix */
    public class_2561 method_1144() { return prefijo; }
    public void method_1138(class_2561 t) { prefijo = t == null ? class_2561.method_43473() : t; }
    /** getSuffix / setSuffix */
    public class_2561 method_1136() { return sufijo; }
    public void method_1139(class_2561 t) { sufijo = t == null ? class_2561.method_43473() : t; }

    /** decorateName(team, name): prefijo + nombre + sufijo. */
    public static class_5250 method_1142(class_268 equipo, class_2561 nombre) {
        if (equipo == null) return nombre.method_27661();
        // This stub applies no team colour, whereas Minecraft also formats the result with the
        // team's colour when it is not reset.
        return class_2561.method_43473().method_10852(equipo.prefijo).method_10852(nombre).method_10852(equipo.sufijo);
    }
}
