package net.meltevia.chat;

import net.meltevia.chat.screen.ChatScreen;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;

/** Últimas notificaciones por tipo para mostrarlas junto al botón. */
public final class Notifications {

    // Último aviso por tipo.
    private static final String[] senders  = new String[4];
    /**
     * The arrays are parallel and indexed by type, and every slot is overwritten together in
     * incoming.
     */
    private static final String[] previews = new String[4];
    private static final long[]   times    = new long[4];
    // true cuando el aviso llegó por Discord.
    private static final boolean[] isDiscord = new boolean[4];

    private Notifications() {}

    public static String sender(int type) {
        return type >= 0 && type < senders.length ? senders[type] : null;
    }

    public static String preview(int type) {
        return type >= 0 && type < previews.length ? previews[type] : null;
    }

    public static long time(int type) {
        return type >= 0 && type < times.length ? times[type] : 0;
    }

    // Si el último aviso de un tipo vino por Discord.
    public static boolean isDiscord(int type) {
        return type >= 0 && type < isDiscord.length && isDiscord[type];
    }

    public static String cleanPreview(String in) {
        if (in == null) return "";
        // Stickers are converted first. Colour codes and leading separators are then removed, so
        // the preview starts with the message text.
        String s = Stickers.paraAviso(in.trim());
        s = s.replaceAll("(?i)[&§][0-9a-fk-or]", "");
        s = s.replaceAll("^[\\s\u23e9\u00bb\u25ba\u25b6\u2192\u279c\u27a4»\\->=>→:>|]+", "");
        return s.trim();
    }

    public static void incoming(int type, String sender, String preview) {
        incoming(type, sender, preview, false);
    }

    // `fromDiscord` = el aviso vino por Discord en vez del chat del juego.
    public static void incoming(int type, String sender, String preview, boolean fromDiscord) {
        // An out-of-range type is not stored but still goes through the read and sound logic
        // below.
        if (type >= 0 && type < senders.length) {
            senders[type]  = sender;
            previews[type] = cleanPreview(preview);
            times[type]    = System.currentTimeMillis();
            isDiscord[type] = fromDiscord;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        // Si la pestaña correspondiente está abierta, marcar leído.
        boolean open = mc.field_1755 instanceof ChatScreen cs
                && cs.isShowing(type);
        if (open) ChatStore.get().clearUnread(type);

        // Mención en los tipos 1 y 3: aviso propio en lugar del sonido normal.
        if ((type == 1 || type == 3)
                && Menciones.meMenciona(preview)) {
            final String texto = cleanPreview(preview);
            mc.execute(() -> Menciones.avisar(sender, texto, open));
            return;
        }

        // Sonido si la pestaña no está abierta y el sonido de esa pestaña está ON.
        if (!open && Settings.enabled(type) && Settings.soundEnabled(type)) {
            // Queued on the client's executor rather than run in the caller's thread. Playback
            // failures are swallowed.
            mc.execute(() -> {
                try {
                    class_6880.class_6883<class_3414> sound;
                    switch (type) {
                        case 1 -> sound = class_3417.field_14793;
                        case 2 -> sound = class_3417.field_14725;
                        case 3 -> sound = class_3417.field_14989;
                        default -> sound = class_3417.field_14622;
                    }
                    // Pitch base distinto por canal para notar de qué pestaña es el aviso.
                    float pitchBase = switch (type) {
                        case 1 -> 1.0f;
                        case 2 -> 1.3f;
                        case 3 -> 1.2f;
                        default -> 1.4f;
                    };
                    mc.method_1483().method_4873(
                            class_1109.method_4757(
                                    sound.comp_349(), pitchBase, 0.6f));
                } catch (Throwable ignored) {}
            });
        }
    }
}
