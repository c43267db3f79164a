// Stand-in de Minecraft: class_3966 (EntityHitResult): la mira sobre una entidad.
package net.minecraft;

public class class_3966 extends class_239 {
    private final class_1297 entidad;

    public class_3966(class_1297 entidad) {
        super(entidad.method_19538());
        this.entidad = entidad;
    }

    @Override
    public class_240 method_17783() { return class_240.field_1331; }

    /** getEntity */
    public class_1297 method_17782() { return entidad; }
}
