// Stand-in de Minecraft: class_642 (ServerInfo).
package net.minecraft;

public class class_642 {
    /** name */
    public String field_3752;
    /** address */
    public String field_3761;

    public class_642(String nombre, String direccion) {
        this.field_3752 = nombre;
        this.field_3761 = direccion;
    }
}
