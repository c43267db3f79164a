// Stand-in de Minecraft: class_407 (ConfirmLinkScreen): pregunta antes de abrir un enlace.
package net.minecraft;

public class class_407 extends class_437 {
    private final class_437 padre;
    private final String enlace;

    /**
     * Takes the parent screen and link directly, unlike Minecraft's constructor, which takes a
     * callback for the user's choice and the link.
     */
    public class_407(class_437 padre, String enlace) {
        super(class_2561.method_43470("¿Quieres abrir el siguiente enlace o guardarlo en el portapapeles?"));
        this.padre = padre;
        this.enlace = enlace;
    }

    /** open(parent, url) */
    public static void method_49623(class_437 padre, String enlace) {
        class_310.method_1551().method_1507(new class_407(padre, enlace));
    }

    @Override
    protected void method_25426() {
        int y = field_22790 / 2 + 20;
        method_37063(new class_4185(field_22789 / 2 - 155, y, 100, 20, class_2561.method_43470("Abrir"), b -> {
            class_156.method_668().method_670(enlace);
            field_22787.method_1507(padre);
        }, class_4185.field_40754));
        method_37063(new class_4185(field_22789 / 2 - 50, y, 100, 20, class_2561.method_43470("Copiar"), b -> {
            field_22787.field_1774.method_1455(enlace);
            field_22787.method_1507(padre);
        }, class_4185.field_40754));
        method_37063(new class_4185(field_22789 / 2 + 55, y, 100, 20, class_2561.method_43470("Cancelar"),
                b -> field_22787.method_1507(padre), class_4185.field_40754));
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        g.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 20, 0xFFFFFFFF);
        g.method_25300(field_22793, enlace, field_22789 / 2, field_22790 / 2, 0xFFAAAAAA);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(padre);
    }
}
