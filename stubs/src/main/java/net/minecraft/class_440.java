// Stand-in de Minecraft: class_440 (SkinOptionsScreen): pantalla de capas de la piel con "Hecho".
package net.minecraft;

public class class_440 extends class_437 {
    private final class_437 padre;
    /** settings */
    protected final class_315 field_21336;

    public class_440(class_437 padre, class_315 opciones) {
        super(class_2561.method_43470("Personalización de la skin"));
        this.padre = padre;
        this.field_21336 = opciones;
    }

    @Override
    protected void method_25426() {
        // Only the Done button is added; Minecraft also adds a toggle per skin layer and the main
        // hand.
        method_37063(new class_4185(field_22789 / 2 - 100, field_22790 - 27, 200, 20, class_2561.method_43470("Hecho"),
                b -> method_25419(), class_4185.field_40754));
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 15, 0xFFFFFFFF);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(padre);
    }
}
