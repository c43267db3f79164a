// Stand-in de Minecraft: class_266 (ScoreboardObjective).
package net.minecraft;

/**
 * This stub holds no scoreboard, criterion or render type, whereas Minecraft's objective does.
 */
public class class_266 {
    private final String nombre;
    private class_2561 titulo;

    public class_266(String nombre, class_2561 titulo) {
        this.nombre = nombre;
        this.titulo = titulo;
    }

    /** getName */
    public String method_1113() { return nombre; }
    /** getDisplayName */
    public class_2561 method_1114() { return titulo; }
    /** setDisplayName */
    public void method_1121(class_2561 t) { titulo = t; }
}
