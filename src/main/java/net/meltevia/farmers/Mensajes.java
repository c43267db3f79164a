/*
 * Builds the chat text and pop-up notices that the rest of the mod shows to the player, and every
 * chat line goes through chat so it starts with the prefijo styling. The info, exito and error
 * helpers differ only in the formatting constant applied before the text is handed to chat. boton
 * and enlace return styled pieces that callers append to a larger message, and comoVincular
 * assembles such pieces into one line built from Config.url().
 */
package net.meltevia.farmers;

import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_370;
import net.minecraft.class_5250;

/** Mensajes del sistema en el chat y notificaciones emergentes. Todo con el prefijo [MelteVia]. */
public final class Mensajes
{
    /**
     * A single toast type, created with a 6000L duration value and shared by every call to toast.
     */
    private static final class_370.class_9037 TOAST = new class_370.class_9037(6000L);

    private Mensajes() {}

    /** {@code [MelteVia]} */
    public static class_5250 prefijo()
    {
        // Three literal pieces are chained so the brackets and the name can carry different
        // formatting. The trailing space in "] " separates the prefix from the text that chat
        // appends.
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("MelteVia").method_27695(class_124.field_1061, class_124.field_1067))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));
    }

    public static void chat(class_2561 texto)
    {
        class_310 mc = class_310.method_1551();
        // When there is no player instance, for example before joining a world, the message is
        // dropped rather than queued.
        if (mc.field_1724 != null) mc.field_1724.method_7353(prefijo().method_10852(texto), false);
    }

    public static void info(String texto) { chat(class_2561.method_43470(texto).method_27692(class_124.field_1080)); }

    public static void exito(String texto) { chat(class_2561.method_43470(texto).method_27692(class_124.field_1060)); }

    public static void error(String texto) { chat(class_2561.method_43470(texto).method_27692(class_124.field_1061)); }

    /** Un texto clicable con un comando y una descripción al pasar por encima. */
    public static class_5250 boton(String texto, String comando, String ayuda, class_124 color)
    {
        // The style callback sets the color, a bold flag, a click event bound to comando and a
        // hover showing ayuda. The returned component is mutable, so callers can keep appending to
        // it.
        return class_2561.method_43470(texto).method_27694(s -> s.method_10977(color).method_10982(true)
                .method_10958(new class_2558(class_2558.class_2559.field_11750, comando))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(ayuda))));
    }

    /** Un enlace que abre el navegador en la dirección indicada. */
    public static class_5250 enlace(String texto, String url)
    {
        // Unlike boton, the hover text is the url itself, so the player sees the target before
        // clicking.
        return class_2561.method_43470(texto).method_27694(s -> s.method_10977(class_124.field_1075).method_30938(true)
                .method_10958(new class_2558(class_2558.class_2559.field_11749, url))
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(url))));
    }

    /** Aviso emergente en la esquina de la pantalla. */
    public static void toast(String titulo, String texto)
    {
        class_310 mc = class_310.method_1551();
        // Unlike chat, this makes no player check; it relies on mc.method_1566() being usable
        // whenever it is called.
        class_370.method_27024(mc.method_1566(), TOAST, class_2561.method_43470(titulo), class_2561.method_43470(texto));
    }

    /** El mensaje del jugador que aún no ha vinculado su cuenta de Minecraft. */
    public static void comoVincular()
    {
        // The link text and its target are the same string, Config.url() plus "/vincular", so the
        // visible address is exactly the one that opens.
        chat(class_2561.method_43470("Este Minecraft no está vinculado. Tu código está en ")
                .method_27692(class_124.field_1054)
                .method_10852(enlace(Config.url() + "/vincular", Config.url() + "/vincular"))
                .method_10852(class_2561.method_43470(" o con ").method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470("/vincular").method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" en Discord, y escribe ").method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470("/bd vincular CODIGO").method_27692(class_124.field_1068)));
    }
}
