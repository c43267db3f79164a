package net.meltevia.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;

import net.meltevia.farmers.Mensajes;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2820;
import net.minecraft.class_310;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;

/**
 * El libro-foto: un libro y pluma con {@code [foto:codigo]} en sus páginas. «Hacer cuadro» escribe el
 * código en la primera página del que llevas en la mano; colgado en un marco, {@link MarcosFoto}
 * pinta la foto.
 */
public final class FotosLibro {

    private FotosLibro() {}

    /** Escritura pendiente: se hace en el siguiente tick, en el hilo del juego. */
    private record Escritura(String codigo, String texto, Consumer<String> alTerminar) {}

    private static Escritura pendiente;

    /** El código de foto del libro y pluma, o null si no es un libro-foto. */
    public static String codigo(class_1799 stack) {
        if (stack == null || stack.method_7960() || !stack.method_31574(class_1802.field_8674)) return null;
        for (String pagina : paginas(stack)) {
            Matcher m = Fotos.CODIGO.matcher(pagina);
            if (m.find()) return m.group(1);
        }
        return null;
    }

    /** ¿Llevas un libro y pluma en la ranura elegida? */
    public static boolean libroEnLaMano() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && mc.field_1724.method_6047().method_31574(class_1802.field_8674);
    }

    /** Pide escribir el código del cuadro en el libro de la mano; {@code alTerminar} recibe null o el problema. */
    static void escribir(String codigo, String texto, Consumer<String> alTerminar) {
        pendiente = new Escritura(codigo, texto, alTerminar);
    }

    public static void tick(class_310 mc) {
        Escritura e = pendiente;
        if (e == null) return;
        pendiente = null;
        if (mc.field_1724 == null || mc.method_1562() == null || !libroEnLaMano()) {
            e.alTerminar().accept("El cuadro se guardó, pero ya no tienes el libro en la mano. Escribe en él: [foto:"
                    + e.codigo() + "]");
            return;
        }
        class_1799 libro = mc.field_1724.method_6047();
        // Primera página: el código y el texto; las demás páginas del libro se quedan como estaban.
        List<String> nuevas = new ArrayList<>();
        String texto = e.texto() == null ? "" : e.texto().trim();
        nuevas.add("[foto:" + e.codigo() + "]" + (texto.isEmpty() ? "" : "\n\n" + texto));
        List<String> antes = paginas(libro);
        boolean primeraConFoto = !antes.isEmpty() && Fotos.CODIGO.matcher(antes.get(0)).find();
        for (int i = primeraConFoto ? 1 : 0; i < antes.size() && nuevas.size() < 100; i++) nuevas.add(antes.get(i));
        // Como al firmar o editar un libro: se cambia aquí y se manda al servidor.
        List<class_9262<String>> pares = new ArrayList<>();
        for (String p : nuevas) pares.add(new class_9262<>(p, Optional.empty()));
        libro.method_57379(class_9334.field_49653, new class_9301(pares));
        int ranura = mc.field_1724.method_31548().field_7545;
        mc.method_1562().method_52787(new class_2820(ranura, nuevas, Optional.empty()));
        Mensajes.exito("Cuadro hecho: cuelga el libro en un marco. Con una pared de marcos vacíos alrededor, "
                + "la foto la ocupa entera.");
        e.alTerminar().accept(null);
    }

    private static List<String> paginas(class_1799 stack) {
        class_9301 c = stack.method_57824(class_9334.field_49653);
        List<String> out = new ArrayList<>();
        if (c != null) for (class_9262<String> p : c.comp_2422()) out.add(p.comp_2369());
        return out;
    }
}
