// Stand-in de Minecraft: class_630 (ModelPart): solo si se ve.
package net.minecraft;

public class class_630 {
    /** visible */
    public boolean field_3665 = true;
    /** hidden */
    public boolean field_38456;
}
