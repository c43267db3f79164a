// Stand-in de Minecraft: class_1657 (PlayerEntity): perfil, inventario y mensajes al jugador.
// sendMessage escribe "[chat] texto" (o "[barra] texto" si va a la barra de acción) en la salida,
// y debajo cada enlace clicable del texto.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile perfil;
    private final class_1661 inventario;
    /** playerScreenHandler */
    public final class_1703 field_7498 = new class_1703(0);
    /** currentScreenHandler */
    public class_1703 field_7512 = field_7498;
    /** Solo del stand-in: capas de la piel que se ven. */
    public final java.util.Set<class_1664> capasDeLaPiel = java.util.EnumSet.allOf(class_1664.class);

    public class_1657(class_1937 mundo, GameProfile perfil) {
        super(mundo);
        this.perfil = perfil;
        if (perfil.getId() != null) method_5826(perfil.getId());
        this.inventario = new class_1661(this);
    }

    /** getGameProfile */
    public GameProfile method_7334() { return perfil; }

    /** isPartVisible */
    public boolean method_7348(class_1664 parte) { return capasDeLaPiel.contains(parte); }

    /** getInventory */
    public class_1661 method_31548() { return inventario; }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(perfil.getName());
    }

    @Override
    public class_1799 method_6118(class_1304 hueco) {
        if (hueco == class_1304.field_6173) return inventario.method_7391();
        return super.method_6118(hueco);
    }

    /** sendMessage(Text, overlay) */
    public void method_7353(class_2561 texto, boolean barra) {
        System.out.println((barra ? "[barra] " : "[chat] ") + texto.getString());
        if (!barra) enlaces(texto, class_2583.field_24360);
        System.out.flush();
    }

    private static void enlaces(class_2561 t, class_2583 padre) {
        class_2583 st = t.method_10866().method_27702(padre);
        class_2558 clic = t.method_10866().method_10970();
        if (clic != null) {
            String etiqueta = class_124.method_539(t.getString()).trim();
            System.out.println("  [enlace] " + etiqueta + " -> " + clic);
        }
        for (class_2561 h : t.method_10855()) enlaces(h, st);
    }
}
