package net.meltevia.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Menciones de jugador con {@code @Nombre} en el chat: se resaltan en color
 * (dorado y negrita si te mencionan a ti, celeste si es a otro) y, si te
 * mencionan, suena un aviso y se muestra un toast.
 *
 * <p>Qué cuenta como mención:
 * <ul>
 *   <li>El carácter justo antes del arroba no es letra, dígito ni guion
 *       bajo, así que una dirección de correo no cuenta.</li>
 *   <li>El nick va pegado al arroba y tiene de 2 a 16 caracteres
 *       {@code [A-Za-z0-9_]}.</li>
 * </ul>
 */
public final class Menciones {
    private Menciones() {}

    /** Un nick precedido del arroba, sin letra, dígito ni guion bajo justo
     *  antes ni justo después. Grupo 1 = el nick sin el arroba. */
    public static final Pattern ARROBA = Pattern.compile("(?<![A-Za-z0-9_])@([A-Za-z0-9_]{2,16})(?![A-Za-z0-9_])");

    public static final int COLOR_MIA  = 0xFFFFC23A; // mención a ti: dorado
    public static final int COLOR_OTRA = 0xFF7FD7FF; // mención a otro: celeste

    /** Tu nick, o null si aún no hay sesión. */
    private static String yo() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        return mc == null || mc.method_1548() == null ? null : mc.method_1548().method_1676();
    }

    /** ¿Te mencionan en {@code texto}? Ignora los códigos de color. */
    public static boolean meMenciona(String texto) {
        String yo = yo();
        if (texto == null || yo == null || texto.indexOf('@') < 0) return false;
        // Colour codes are stripped first, because a code like §6 just before the arroba would
        // leave a digit there and block the lookbehind.
        java.util.regex.Matcher m = ARROBA.matcher(texto.replaceAll("(?i)[&§][0-9a-fk-or]", ""));
        while (m.find()) if (m.group(1).equalsIgnoreCase(yo)) return true;
        return false;
    }

    /** Te arrobaron: suena un aviso y, si no estás viendo el chat, se
     *  muestra un toast con el mensaje abreviado. */
    public static void avisar(String quien, String texto, boolean viendo) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        try {
            mc.method_1483().method_4873(net.minecraft.class_1109.method_4757(
                    (net.minecraft.class_3414) net.minecraft.class_3417.field_14793.comp_349(), 1.8f, 1f));
            mc.method_1483().method_4873(net.minecraft.class_1109.method_4757(
                    net.minecraft.class_3417.field_14627, 1.2f, 0.6f));
        } catch (Throwable e) { /* sin sonido, pero la mención se ve */ }
        if (!viendo) {
            String t = texto == null ? "" : texto.trim();
            net.meltevia.farmers.Mensajes.toast("@ " + quien + " te arrobó",
                    t.length() > 70 ? t.substring(0, 69) + "…" : t);
        }
    }

    /** Añade {@code texto} a {@code raiz}, coloreando las menciones (la tuya
     *  dorada y en negrita, las demás celestes). */
    public static void anadir(net.minecraft.class_5250 raiz, String texto,
                              net.minecraft.class_2583 base) {
        // texto must not be null. Without an arroba, the whole text is added as one piece in the
        // base style.
        if (texto.indexOf('@') < 0) {
            raiz.method_10852(net.minecraft.class_2561.method_43470(texto).method_10862(base));
            return;
        }
        String yo = yo();
        java.util.regex.Matcher m = ARROBA.matcher(texto);
        int desde = 0;
        while (m.find()) {
            // Text between mentions keeps the base style. Nothing is added for an empty gap, such
            // as when the text starts with a mention.
            if (m.start() > desde)
                raiz.method_10852(net.minecraft.class_2561.method_43470(texto.substring(desde, m.start()))
                        .method_10862(base));
            // With no session, every mention takes the colour used for others.
            boolean mia = yo != null && m.group(1).equalsIgnoreCase(yo);
            raiz.method_10852(net.minecraft.class_2561.method_43470(m.group())
                    .method_10862(base
                            .method_27703(net.minecraft.class_5251.method_27717(mia ? COLOR_MIA : COLOR_OTRA))
                            .method_10982(mia || base.method_10984())));
            desde = m.end();
        }
        if (desde < texto.length())
            raiz.method_10852(net.minecraft.class_2561.method_43470(texto.substring(desde)).method_10862(base));
    }

    /**
     * Nicks que empiezan por {@code prefijo}, sin el tuyo ni repetidos:
     * primero quien escribió hace poco, luego los conectados, los miembros
     * del clan y los jugadores del servidor. Como mucho {@code max}.
     */
    public static List<String> sugerencias(String prefijo, List<ChatMessage> mensajes, int max) {
        String yo = yo();
        String p = prefijo.toLowerCase(java.util.Locale.ROOT);
        Map<String, String> nombres = new LinkedHashMap<>();
        // Remitentes recientes primero (como mucho 60 nombres).
        for (int i = mensajes.size() - 1; i >= 0 && nombres.size() < 60; i--) {
            ChatMessage m = mensajes.get(i);
            if (!m.fromMe) apuntar(nombres, m.sender);
        }
        for (String n : PresenceService.getOnlineNames()) apuntar(nombres, n);
        for (String n : ChatStore.get().getClanMembers()) apuntar(nombres, n);
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.method_1562() != null) {
            for (net.minecraft.class_640 pi : mc.method_1562().method_2880())
                apuntar(nombres, pi.method_2966().getName());
        }
        List<String> out = new ArrayList<>();
        for (String n : nombres.values()) {
            // && binds tighter than ||, so a name is skipped if it is yours or does not start with
            // the prefix. An empty prefix matches every name.
            if (yo != null && n.equalsIgnoreCase(yo) || !n.toLowerCase(java.util.Locale.ROOT).startsWith(p)) continue;
            out.add(n);
            if (out.size() >= max) break;
        }
        return out;
    }

    /** Guarda {@code n} si es un nick válido, sin repetir (ignora mayúsculas). */
    private static void apuntar(Map<String, String> nombres, String n) {
        if (n != null && n.matches("[A-Za-z0-9_]{2,16}") && !n.equalsIgnoreCase("BloodDex")) {
            // The key is lowercase but the value keeps the first spelling seen, so earlier sources
            // decide both casing and order.
            nombres.putIfAbsent(n.toLowerCase(java.util.Locale.ROOT), n);
        }
    }
}
