// Stand-in de Minecraft: class_1304 (EquipmentSlot).
package net.minecraft;

public enum class_1304 {
    field_6173("mainhand"), field_6171("offhand"), field_6166("feet"), field_6172("legs"),
    field_6174("chest"), field_6169("head"), field_48824("body");

    private final String nombre;

    class_1304(String nombre) { this.nombre = nombre; }

    /** getName */
    public String method_5923() { return nombre; }
}
