/*
 * Draws a chat window each frame and routes clicks, wheel scrolls and keys to it. Subclasses
 * decide what a tab shows by overriding the protected hooks and by supplying visibleMessages and
 * onSend. The layout is computed in method_25426 from the frame PestanasMod returns and kept in
 * the protected rectangle fields, which both drawing and input read. Drawing rebuilds the
 * clickable zone lists every frame, so a click acts on what the last frame painted, with the zone
 * added last winning. The log is measured from the newest message upward into Bloque records and
 * painted bottom-up with a pixel scroll offset; the input box, mention suggestions, sticker picker
 * and camera button sit along the bottom.
 */
package net.meltevia.chat.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meltevia.chat.ChatMessage;
import net.meltevia.chat.ChatStore;
import net.meltevia.chat.ClanGate;
import net.meltevia.chat.Fotos;
import net.meltevia.chat.Menciones;
import net.meltevia.chat.PlayerFaces;
import net.meltevia.chat.Stickers;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_7532;

/**
 * Ventana de chat: el marco (del tamaño que da {@link PestanasMod}), la cabecera, la columna lateral
 * opcional, el registro de mensajes (caras, nombres, rangos, clanes, stickers y fotos) y la caja de
 * escribir con la carita de los stickers, las menciones con @ y la cámara. Qué se ve en cada pestaña
 * lo decide la subclase con los ganchos protegidos.
 */
public abstract class ChatWindowScreen extends class_437 {

    // Colores del tema (se recalculan al cambiarlo).
    protected static int GOLD, GOLD_DK, HINT, SILVER, OTHER, CONTENT, BORDER_N, TITLE_C, PANEL2, TAB_HOVER, TAB_BG;

    static {
        // Fills the shared colour fields before any window draws, then registers the same method
        // with Tema, so a theme change recolours every open window without rebuilding it.
        colores();
        Tema.alCambiar(ChatWindowScreen::colores);
    }

    /**
     * Passes each default ARGB value through the Tema function for its role (accent, text or
     * background), so the theme decides the final value and these literals are only the starting
     * colours.
     */
    private static void colores() {
        GOLD = Tema.secundario(0xFFF2C14E);
        GOLD_DK = Tema.secundario(0xFFB8862B);
        HINT = Tema.texto(0xFF8A8A93);
        SILVER = Tema.texto(0xFFC7CCD6);
        OTHER = Tema.texto(0xFF9FC6E8);
        CONTENT = Tema.texto(0xFFE4DED6);
        BORDER_N = Tema.fondo(0xFF3A3632);
        TITLE_C = Tema.texto(0xFFECE6DE);
        PANEL2 = Tema.fondo(0xF0141110);
        TAB_HOVER = Tema.fondo(0xF01C1815);
        TAB_BG = Tema.fondo(0xF0100D0C);
    }

    /** Botón de teletransporte: normal (70×69) y armado. */
    protected static final class_2960 TP_ENABLED = textura("tp_enabled");
    protected static final class_2960 TP_DISABLED = textura("tp_disabled");
    /** Engranaje de ajustes (64×64). */
    protected static final class_2960 GEAR = textura("gear");
    private static final class_2960 DISCORD = textura("discord_logo");
    /** Logo de Lobos Nocturnos (64×64); el de MelteVia es el escudo del mod. */
    private static final class_2960 LOGO_LOBOS = textura("clan_lobos");

    /**
     * Builds an identifier in the "meltevia" namespace under textures/gui, so "gear" becomes
     * meltevia:textures/gui/gear.png.
     */
    private static class_2960 textura(String nombre) {
        return class_2960.method_60655("meltevia", "textures/gui/" + nombre + ".png");
    }

    /**
     * Heights in pixels: one wrapped text line, the sender header row, the input box, the square
     * buttons, and the sticker and photo thumbnails; medir and dibujarMensaje must use the same
     * values or blocks overlap.
     */
    private static final int LINEA = 10;
    private static final int CABECERA = 11;
    private static final int INPUT_H = 16;
    private static final int BOTON = 16;
    private static final int STICKER_H = 32;
    private static final int FOTO_H = 54;
    /**
     * Sticker picker grid: square cells of this size, six per row.
     */
    private static final int CELDA = 28;
    private static final int COLUMNAS = 6;
    /** Mensajes seguidos del mismo autor en menos de esto van sin repetir la cabecera. */
    private static final long AGRUPAR_MS = 120_000;
    /**
     * 24-hour time shown at the right of each message that is not grouped.
     */
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");
    /** Lo que se está escribiendo tras la última @ (para sugerir nombres). */
    private static final Pattern ARROBA_FINAL = Pattern.compile("(?<![A-Za-z0-9_])@([A-Za-z0-9_]{0,16})$");
    /**
     * Matches one sticker code in the box text, so insertar can remove any previous code and keep
     * a single sticker per message.
     */
    private static final Pattern STICKER = Pattern.compile("\\[sticker:[a-z0-9_]{2,24}\\]");

    /** Marco de la ventana. */
    protected int left, top, w, h;
    /** Ancho de la columna lateral (0 = sin ella). */
    protected int leftPanel;
    /** Cuerpo bajo la cabecera. */
    protected int bodyTop, bodyBottom;
    /** Rectángulo del registro de mensajes. */
    protected int logLeft, logTop, logW, logH;
    /**
     * Recreated on every init; the old field's text is copied into the new one.
     */
    protected class_342 input;
    /** Lo pone {@link #onSend} si no se pudo mandar: el texto se queda en la caja. */
    protected boolean conservarTexto;

    /** Desplazamiento del registro, en px desde abajo (0 = lo último). */
    private double scroll;
    /**
     * canSend value the placeholder was last built for; null forces a rebuild on the next frame,
     * which init relies on after replacing the field.
     */
    private Boolean pistaPuede;
    /**
     * Tooltip for the current frame: cleared at the start of each draw, set by hover checks while
     * painting and drawn last at the mouse.
     */
    private String ayuda;

    /** Zonas clicables del último fotograma (las últimas van encima). */
    private record Zona(int x1, int y1, int x2, int y2, IntConsumer accion) {
        /**
         * Half-open test: x1 and y1 count as inside, x2 and y2 do not, so neighbouring zones
         * sharing an edge never both match.
         */
        boolean dentro(double mx, double my) { return mx >= x1 && mx < x2 && my >= y1 && my < y2; }
    }
    /**
     * Filled during drawing and scanned from the end on click, so a zone drawn later (over
     * another) takes the click.
     */
    private final List<Zona> zonas = new ArrayList<>();
    /**
     * Picker zones kept apart, because clicStickers handles them before anything else and only
     * inside the picker rectangle.
     */
    private final List<Zona> zonasSelector = new ArrayList<>();

    /**
     * Current @ suggestions; an empty list hides the popup and disables the Tab and arrow
     * handling.
     */
    private List<String> sugerencias = List.of();
    /**
     * Highlighted suggestion index; reset to 0 only when the list itself changes, so an arrow-key
     * choice survives redraws.
     */
    private int sugerida;

    // Selector de stickers (la carita).
    private boolean selector;
    /**
     * Picker rectangle from the last time it was drawn; clicStickers tests clicks against these
     * values.
     */
    private int selX, selY, selW, selH;
    /**
     * Footer message of the picker; avisoMalo paints it red.
     */
    private String aviso;
    private boolean avisoMalo;
    /**
     * Pending footer action and its label; while set, the footer shows it instead of aviso.
     */
    private String accionTexto;
    private Runnable accion;
    /** Sticker propio pendiente de confirmar el borrado (segundo clic derecho). */
    private Stickers.Sticker aBorrar;

    protected ChatWindowScreen(class_2561 title) {
        super(title);
    }

    // ── Ganchos de la subclase ──────────────────────────────────────────

    /** Alto de la cabecera (título) hasta el cuerpo. */
    protected int topMargin() { return 30; }
    /**
     * 0 means no side column: the log then starts 8 px from the window edge.
     */
    protected int leftPanelWidth() { return 0; }
    protected class_2561 headerTitle() { return this.field_22785; }
    protected boolean showClanBadges() { return false; }
    protected boolean permiteMenciones() { return false; }
    protected boolean permiteFotos() { return false; }
    /** Sitio para la cámara junto a la caja (aunque ahora no se pueda usar). */
    protected boolean reservaCamara() { return false; }
    /** A dónde va una foto sacada desde aquí («a Pedro», «al clan»). */
    public String destinoFotos() { return "al clan"; }
    protected boolean showFaces() { return true; }
    protected boolean showClanLogos() { return false; }
    protected boolean showRankTags() { return false; }
    protected boolean showSenderNames() { return true; }
    /**
     * When false the placeholder asks to pick a conversation, and enviar, mandarTexto and the
     * camera button do nothing.
     */
    protected boolean canSend() { return true; }
    protected boolean showLog() { return true; }
    protected boolean showInput() { return true; }
    /**
     * Expected oldest first: the log draws the last element at the bottom, and the mention
     * suggestions also read this list each frame.
     */
    protected abstract List<ChatMessage> visibleMessages();
    /**
     * Called with the text to send; setting conservarTexto to true reports failure and keeps the
     * text in the box.
     */
    protected abstract void onSend(String text);
    protected int senderColor(ChatMessage m) { return m.fromMe ? GOLD : OTHER; }
    protected int contentColor(ChatMessage m) { return CONTENT; }
    protected boolean boldSender(ChatMessage m) { return false; }
    protected void renderLeftPanel(class_332 ctx, int mouseX, int mouseY) {}

    // ── Para la subclase y PantallaFoto ─────────────────────────────────

    /** Manda un comando al servidor del juego (sin la barra). */
    protected void sendCommand(String cmd) {
        // When method_1562 returns null the command is dropped without any message.
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() != null) mc.method_1562().method_45730(cmd);
    }

    protected void scrollToBottom() {
        // 0 puts the newest message at the bottom edge of the log.
        scroll = 0;
    }

    /** El mensaje vino por el puente de Discord. */
    protected boolean isDiscord(ChatMessage m) {
        // Any one of three signs marks a bridged message: rank "Discord", clan "Discord" (both
        // ignoring case) or a sender starting with "[DC]".
        return "Discord".equalsIgnoreCase(m.rank) || "Discord".equalsIgnoreCase(m.clan)
                || (m.sender != null && m.sender.startsWith("[DC]"));
    }

    /** Rectángulo con las puntas de arriba redondeadas (pestañas). */
    protected void fillRoundTop(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        Marco.redondoArriba(ctx, x1, y1, x2, y2, color);
    }

    /** El escudo del clan. */
    protected void drawLogo(class_332 ctx, int x, int y, int w, int h, float alpha) {
        Marco.escudo(ctx, x, y, w, h, alpha);
    }

    /** ¿Una foto sacada desde aquí se publica en este chat? */
    public boolean permiteFotosAqui() {
        // Photos need both the subclass hook and a conversation that can send.
        return permiteFotos() && canSend();
    }

    /** Manda {@code texto} por el chat que se está viendo; false si no salió. */
    public boolean mandarTexto(String texto) {
        // Same contract with onSend as enviar (reset the flag, let onSend set it on failure), but
        // the text is not trimmed and the input box is left untouched.
        if (texto == null || texto.isBlank() || !canSend()) return false;
        conservarTexto = false;
        onSend(texto);
        scrollToBottom();
        return !conservarTexto;
    }

    // ── Pantalla ────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // Example with no side column and a frame of left 40, top 20, w 400, h 250: bodyTop 50,
        // bodyBottom 262, logLeft 48, logW 384, logH 262-16-6-50 = 190.
        this.field_22793 = Letra.fuente();
        int[] m = PestanasMod.marco(field_22789, field_22790);
        left = m[0];
        top = m[1];
        w = m[2];
        h = m[3];
        leftPanel = leftPanelWidth();
        bodyTop = top + topMargin();
        bodyBottom = top + h - 8;
        logLeft = leftPanel > 0 ? left + leftPanel + 10 : left + 8;
        logW = left + w - 8 - logLeft;
        logTop = bodyTop;
        // With the input shown, the log stops above the box and a 6 px gap.
        logH = (showInput() ? bodyBottom - INPUT_H - 6 : bodyBottom) - logTop;
        // Resizing or returning to the window always jumps back to the newest message.
        scroll = 0;

        // Lo escrito sobrevive a redimensionar y a volver de otra pantalla.
        String antes = input != null ? input.method_1882() : "";
        // Placed inside the rounded box drawn each frame: 5 px in from the left, 4 px below its
        // top, and 10 px narrower so text stays clear of the border and the buttons.
        input = new class_342(field_22793, logLeft + 5, bodyBottom - INPUT_H + 4,
                campoDerecha() - logLeft - 10, 10, class_2561.method_43470("Mensaje"));
        // Caps typed messages at 230 characters.
        input.method_1880(230);
        // The field's own background is turned off; the rounded box painted in method_25394 stands
        // in for it.
        input.method_1858(false);
        input.method_1868(Tema.TEXTO);
        input.method_1852(antes);
        input.method_1862(showInput());
        // Forces the placeholder to be rebuilt for the new field.
        pistaPuede = null;
        method_37063(input);
        // Only focuses the box when it is visible, so hidden tabs don't capture typing.
        if (showInput()) method_48265(input);
        Stickers.alAbrirChat();
    }

    @Override
    public boolean method_25421() {
        // Returns false, so the game keeps running while the window is open.
        return false;
    }

    // Sin fondo propio: el velo se pinta en method_25394.
    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Per-frame state is reset before painting, because the hover checks below set the tooltip
        // and add zones as they draw.
        ayuda = null;
        zonas.clear();
        zonasSelector.clear();
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);
        Marco.ventana(g, left, top, w, h);
        Marco.cabecera(g, field_22793, left, top, w, 23, headerTitle().getString());
        if (leftPanel > 0) renderLeftPanel(g, mx, my);
        if (showLog()) dibujarLog(g, mx, my);
        if (showInput()) {
            boolean puede = canSend();
            // The placeholder text object is only rebuilt when canSend changes, not every frame.
            if (pistaPuede == null || pistaPuede != puede) {
                pistaPuede = puede;
                input.method_47404(class_2561.method_43470(puede ? "Escribe un mensaje…"
                        : "Elige una conversación para escribir").method_27692(class_124.field_1063));
            }
            int y1 = bodyBottom - INPUT_H;
            // Gold border while the box has focus, neutral otherwise; the inner fill is drawn 1 px
            // inset over it.
            Marco.redondo(g, logLeft, y1, campoDerecha(), bodyBottom, input.method_25370() ? GOLD_DK : BORDER_N);
            Marco.redondo(g, logLeft + 1, y1 + 1, campoDerecha() - 1, bodyBottom - 1, TAB_BG);
        }
        // Child widgets, including the text field, are drawn after the box background so the typed
        // text sits on top.
        super.method_25394(g, mx, my, delta);
        if (showInput()) {
            dibujarBotones(g, mx, my);
            actualizarSugerencias();
            dibujarSugerencias(g, mx, my);
        } else {
            // Hiding the input also closes the sticker picker, since its button is gone.
            selector = false;
        }
        // Drawn after everything else so its look, and its zones, are on top.
        if (selector) dibujarSelector(g, mx, my);
        if (ayuda != null) g.method_51438(field_22793, class_2561.method_43470(ayuda), mx, my);
    }

    // ── Registro de mensajes ────────────────────────────────────────────

    /** Un mensaje ya partido en líneas para el ancho del registro. */
    private record Bloque(ChatMessage m, boolean agrupado, List<class_5481> lineas,
                          Stickers.Sticker sticker, String foto, int alto) {}

    private void dibujarLog(class_332 g, int mx, int my) {
        List<ChatMessage> msgs = visibleMessages();
        if (msgs.isEmpty()) {
            Pintor.textoCentro(g, field_22793, "Todavía no hay mensajes", logLeft + logW / 2, logTop + logH / 2 - 4, HINT);
            return;
        }
        // Se mide desde lo último hacia arriba, solo lo que hace falta para llenar la vista.
        List<Bloque> bloques = new ArrayList<>();
        int total = 0;
        // Stops once the measured height covers the view plus the scroll. Example: logH 190,
        // scroll 0 and blocks of 24 px stop after 8 blocks (192 ≥ 190).
        for (int i = msgs.size() - 1; i >= 0 && total < logH + scroll; i--) {
            // Grouping compares each message with the one before it, which is the older neighbour.
            Bloque b = medir(msgs.get(i), i > 0 && seguido(msgs.get(i - 1), msgs.get(i)));
            bloques.add(b);
            total += b.alto();
        }
        // Only when every message was measured is total the full height, so scroll can be capped.
        // Example: total 300, logH 190, scroll 200 becomes 110, putting the oldest message at the
        // top edge; total 150 caps scroll at 0.
        if (bloques.size() == msgs.size() && total - logH < scroll) scroll = Math.max(0, total - logH);

        String miClan = ClanGate.getMyClan();
        // Clips drawing to the log rectangle so partly visible blocks are cut at its edges.
        g.method_44379(logLeft, logTop, logLeft + logW, logTop + logH);
        // Starts at the log bottom shifted down by the scroll; blocks are newest first, so y walks
        // upward.
        int y = logTop + logH + (int) scroll;
        for (Bloque b : bloques) {
            y -= b.alto();
            // Blocks entirely above or below the view are skipped.
            if (y < logTop + logH && y + b.alto() > logTop) dibujarMensaje(g, b, y, mx, my, miClan);
        }
        g.method_44380();

        // The jump-to-end button only appears when scrolled away from the newest message.
        if (scroll > 0) {
            String t = "▼ Ir al final";
            int tw = field_22793.method_1727(t) + 10;
            int bx = logLeft + logW - tw - 4, by = logTop + logH - 14;
            boolean encima = dentro(mx, my, bx, by, tw, 12);
            Marco.redondo(g, bx, by, bx + tw, by + 12, encima ? GOLD_DK : BORDER_N);
            g.method_51433(field_22793, t, bx + 5, by + 2, encima ? TITLE_C : SILVER, false);
            // Added after the message zones, so the button wins over any message under it.
            zonas.add(new Zona(bx, by, bx + tw, by + 12, b -> scrollToBottom()));
        }
    }

    /**
     * Same direction, same sender ignoring case and less than two minutes apart: 60 s apart
     * groups, 130 s does not. A null sender on the older message never groups.
     */
    private static boolean seguido(ChatMessage antes, ChatMessage m) {
        return antes.fromMe == m.fromMe && antes.sender != null && antes.sender.equalsIgnoreCase(m.sender)
                && m.timestamp - antes.timestamp < AGRUPAR_MS;
    }

    /** Sangría del texto: el hueco de la cara. */
    private int sangria() {
        // 8 px face plus a 3 px gap.
        return showFaces() ? 11 : 0;
    }

    /**
     * Strips the sticker code first, then only the first photo code, collapsing the double spaces
     * left behind; the photo code is capture group 1 of Fotos.CODIGO.
     */
    private Bloque medir(ChatMessage m, boolean agrupado) {
        String texto = m.content == null ? "" : m.content;
        Stickers.Sticker s = Stickers.enMensaje(texto, m.sender, m.fromMe);
        if (s != null) texto = Stickers.sinCodigo(texto);
        String foto = null;
        Matcher f = Fotos.CODIGO.matcher(texto);
        if (f.find()) {
            foto = f.group(1);
            texto = f.replaceFirst("").replaceAll("\\s{2,}", " ").trim();
        }
        // Sin nombres, la hora va a la derecha de la primera línea.
        int ancho = logW - 6 - sangria() - (showSenderNames() ? 0 : 30);
        // A message that was only a sticker or photo has no text lines; wrapping never goes below
        // 20 px.
        List<class_5481> lineas = texto.isEmpty() ? List.of()
                : field_22793.method_1728(contenido(m, texto), Math.max(20, ancho));
        // Example, not grouped, with names, two lines and a sticker: 4 + 20 + 11 + 34 = 69 px. A
        // grouped block starts with 1 px instead of 4 and has no header.
        int alto = (agrupado ? 1 : 4) + lineas.size() * LINEA
                + (showSenderNames() && !agrupado ? CABECERA : 0)
                + (s != null ? STICKER_H + 2 : 0) + (foto != null ? FOTO_H + 2 : 0);
        // An ungrouped block is at least 14 px so the face fits even when it has no text.
        if (!agrupado) alto = Math.max(alto, 4 + LINEA); // al menos el hueco de la cara
        return new Bloque(m, agrupado, lineas, s, foto, alto);
    }

    /** El texto del mensaje con su color y las menciones resaltadas. */
    private class_5250 contenido(ChatMessage m, String texto) {
        // The style colour takes only the RGB part, so the alpha byte is masked off;
        // Menciones.anadir appends the text with its mentions into the empty component.
        class_5250 t = class_2561.method_43470("");
        Menciones.anadir(t, texto, class_2583.field_24360.method_36139(contentColor(m) & 0xFFFFFF));
        return t;
    }

    /**
     * Must follow medir's layout step by step (top padding, header, lines, sticker plus 2); any
     * change here must match the height computed there.
     */
    private void dibujarMensaje(class_332 g, Bloque b, int y, int mx, int my, String miClan) {
        ChatMessage m = b.m();
        int x = logLeft + 2;
        int derecha = logLeft + logW - 4;
        y += b.agrupado() ? 1 : 4;
        if (!b.agrupado() && showFaces()) cara(g, m, x, y + 1);
        if (!b.agrupado()) {
            // The timestamp is shown in the system time zone.
            String hora = LocalTime.ofInstant(Instant.ofEpochMilli(m.timestamp), ZoneId.systemDefault()).format(HORA);
            g.method_51433(field_22793, hora, derecha - field_22793.method_1727(hora), y + 1, HINT, false);
        }
        if (showSenderNames() && !b.agrupado()) {
            cabecera(g, m, x + sangria(), y, miClan);
            y += CABECERA;
        }
        int tx = x + sangria();
        for (class_5481 l : b.lineas()) {
            // OR with 0xFF000000 forces the text colour opaque.
            g.method_51430(field_22793, l, tx, y + 1, 0xFF000000 | contentColor(m), false);
            y += LINEA;
        }
        if (b.sticker() != null) {
            Stickers.Sticker s = b.sticker();
            int sw = Stickers.dibujar(g, s, tx, y + 1, STICKER_H);
            // The tooltip also requires the mouse inside the log, because part of a sticker can be
            // clipped outside it.
            if (dentroLog(mx, my) && dentro(mx, my, tx, y + 1, sw, STICKER_H)) {
                ayuda = "«" + s.nombre() + "»" + (s.mio() ? "" : " de " + s.dueno() + " · clic: guardarlo");
            }
            // Only other people's stickers get a click zone, which offers to save them.
            if (!s.mio()) zonaLog(tx, y + 1, tx + sw, y + 1 + STICKER_H, bt -> ofrecerGuardar(s));
            y += STICKER_H + 2;
        }
        if (b.foto() != null) dibujarFoto(g, b.foto(), tx, y + 1, mx, my);
    }

    /** Cara, rango, nombre e insignia del clan. */
    private void cabecera(class_332 g, ChatMessage m, int x, int y, String miClan) {
        // Only two clan ids get a logo, each shifting the name 11 px (8 px logo plus gap); other
        // clans get nothing and no shift.
        if (showClanLogos() && !isDiscord(m)) {
            String clan = clanDe(m);
            if ("lobosnocturnos".equals(clan)) {
                RenderSystem.enableBlend();
                g.method_25293(LOGO_LOBOS, x, y + 1, 8, 8, 0, 0, 64, 64, 64, 64);
                x += 11;
            } else if ("meltevia".equals(clan)) {
                drawLogo(g, x, y + 1, 8, 8, 1F);
                x += 11;
            }
        }
        if (showRankTags()) {
            // Rank source: "discord" for bridged messages, else the message's own rank, else the
            // store's record for the sender.
            String rango = isDiscord(m) ? "discord" : m.rank != null ? m.rank : ChatStore.get().getPlayerRank(m.sender);
            // Lowercased before matching, so "LIDER" and "lider" both give the tag; unknown or
            // null ranks give no tag.
            String tag = switch (rango == null ? "" : rango.toLowerCase()) {
                case "lider" -> "Líder";
                case "colider" -> "Colíder";
                case "discord" -> "Discord";
                default -> null;
            };
            // pastilla returns the tag's right edge; 4 px more separates it from the name.
            if (tag != null) x = pastilla(g, tag, x, y, isDiscord(m) ? 0xFF7289DA : Tema.principal(0xFFE04B44)) + 4;
        }
        // Strips the four-character "[DC]" prefix from bridged names; a null sender shows as "?".
        String nombre = m.sender == null ? "?" : m.sender.startsWith("[DC]") ? m.sender.substring(4).trim() : m.sender;
        class_5250 t = class_2561.method_43470(nombre).method_10862(class_2583.field_24360.method_10982(boldSender(m)));
        g.method_51439(field_22793, t, x, y + 1, 0xFF000000 | senderColor(m), false);
        // Advances x by the drawn name's width so the badge starts right after it.
        x += field_22793.method_30880(t.method_30937());
        // Insignia del clan del autor cuando no es el tuyo.
        String clan = clanDe(m);
        // The badge shows only for a clan different from mine, ignoring case; when miClan is null
        // every known clan gets one.
        if (showClanBadges() && clan != null && !isDiscord(m) && !clan.equalsIgnoreCase(miClan)) {
            pastilla(g, "lobosnocturnos".equals(clan) ? "Lobos Nocturnos" : "meltevia".equals(clan) ? "MelteVia" : clan,
                    x + 5, y, GOLD_DK);
        }
    }

    /**
     * Message clan first, then the store's; lowercased so the comparisons with "lobosnocturnos"
     * and "meltevia" match any case.
     */
    private static String clanDe(ChatMessage m) {
        String c = m.clan != null ? m.clan : ChatStore.get().getPlayerClan(m.sender);
        return c == null ? null : c.toLowerCase();
    }

    /** Etiqueta pequeña con fondo; devuelve dónde termina. */
    private int pastilla(class_332 g, String texto, int x, int y, int color) {
        // Example: text 30 px wide fills x to x+36 with the colour at alpha 0x40 and returns x+36.
        int tw = field_22793.method_1727(texto);
        g.method_25294(x, y, x + tw + 6, y + 10, 0x40000000 | (color & 0xFFFFFF));
        g.method_51433(field_22793, texto, x + 3, y + 1, color, false);
        return x + tw + 6;
    }

    private void cara(class_332 g, ChatMessage m, int x, int y) {
        // Bridged messages get the Discord logo, its 256 px texture scaled to 8 px, instead of a
        // player face.
        if (isDiscord(m)) {
            RenderSystem.enableBlend();
            g.method_25293(DISCORD, x, y, 8, 8, 0, 0, 256, 256, 256, 256);
            return;
        }
        // Own messages use the current session's name rather than the stored sender; any failure
        // leaves the face blank instead of breaking the frame.
        try {
            // Lo mío se guarda como «Yo»: va con mi propia cara.
            class_7532.method_52722(g, PlayerFaces.get(m.fromMe && field_22787.method_1548() != null
                    ? field_22787.method_1548().method_1676() : m.sender), x, y, 8);
        } catch (Throwable ignored) {
            // Sin cara, pero sin fallar
        }
    }

    /** Miniatura de una foto del mensaje; clic para verla. */
    private void dibujarFoto(class_332 g, String codigo, int x, int y, int mx, int my) {
        // Unknown photo: 54 × 16 / 9 = 96 px wide. Known photo: width follows its aspect ratio,
        // kept between 27 and 108 px; 1920×1080 gives 96, 100×400 gives 14, raised to 27.
        Fotos.Foto f = Fotos.foto(codigo);
        int fw = f == null ? FOTO_H * 16 / 9
                : Math.max(FOTO_H / 2, Math.min(FOTO_H * 2, Math.round((float) FOTO_H * f.ancho() / Math.max(1, f.alto()))));
        boolean encima = dentroLog(mx, my) && dentro(mx, my, x, y, fw, FOTO_H);
        Marco.redondo(g, x - 1, y - 1, x + fw + 1, y + FOTO_H + 1, encima ? GOLD : BORDER_N);
        if (f != null) {
            g.method_25293(f.textura(), x, y, fw, FOTO_H, 0, 0, f.ancho(), f.alto(), f.ancho(), f.alto());
        } else {
            g.method_25294(x, y, x + fw, y + FOTO_H, 0x66000000);
            // A reason from Fotos means the photo will not come; no reason means it is still
            // loading.
            String t = Fotos.motivoSinFoto(codigo) != null ? "No disponible" : "Cargando foto…";
            Pintor.textoCentro(g, field_22793, Pintor.recortar(field_22793, t, fw - 4), x + fw / 2, y + FOTO_H / 2 - 4, HINT);
        }
        if (encima) ayuda = "Ver la foto";
        // Clicking opens PantallaFoto for this code, with this window passed along.
        zonaLog(x, y, x + fw, y + FOTO_H, b -> field_22787.method_1507(PantallaFoto.ver(this, codigo)));
    }

    /** Zona dentro del registro: solo la parte que se ve. */
    private void zonaLog(int x1, int y1, int x2, int y2, IntConsumer accion) {
        // Trims the zone to the visible log. Example: y1 = logTop-10, y2 = logTop+20 gives
        // logTop..logTop+20; a zone fully outside is not added.
        int a = Math.max(y1, logTop), b = Math.min(y2, logTop + logH);
        if (a < b) zonas.add(new Zona(x1, a, x2, b, accion));
    }

    private boolean dentroLog(double mx, double my) {
        return dentro(mx, my, logLeft, logTop, logW, logH);
    }

    /**
     * Same half-open rule as Zona.dentro, taking width and height instead of corners.
     */
    private static boolean dentro(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ── Caja de escribir, carita y cámara ───────────────────────────────

    private int botonStickerX() { return left + w - 8 - BOTON; }
    /**
     * The sticker button hugs the right edge 8 px in; the camera sits 18 px to its left (16 px
     * button plus 2 px gap).
     */
    private int botonCamaraX() { return botonStickerX() - BOTON - 2; }
    /** Borde derecho de la caja de escribir (deja sitio a los botones). */
    private int campoDerecha() { return (reservaCamara() ? botonCamaraX() : botonStickerX()) - 3; }

    /**
     * Trims before sending; the box is cleared only if onSend did not ask to keep the text.
     */
    private void enviar() {
        String t = input.method_1882().trim();
        if (t.isEmpty() || !canSend()) return;
        conservarTexto = false;
        onSend(t);
        if (!conservarTexto) input.method_1852("");
        sugerencias = List.of();
        scrollToBottom();
    }

    /**
     * The sticker button stays highlighted while the picker is open; the camera is grey when
     * photos are not allowed and only highlights on hover when they are.
     */
    private void dibujarBotones(class_332 g, int mx, int my) {
        int by = bodyBottom - INPUT_H;
        int sx = botonStickerX();
        boolean encima = dentro(mx, my, sx, by, BOTON, BOTON);
        fondoBoton(g, sx, by, encima || selector);
        carita(g, sx + 2, by + 2, encima || selector ? GOLD : SILVER);
        if (encima && !selector) ayuda = "Stickers";
        if (!reservaCamara()) return;
        int cx = botonCamaraX();
        boolean puede = permiteFotosAqui();
        boolean sobre = dentro(mx, my, cx, by, BOTON, BOTON);
        fondoBoton(g, cx, by, sobre && puede);
        camara(g, cx + 2, by + 3, !puede ? HINT : sobre ? GOLD : SILVER);
        if (sobre) ayuda = puede ? "Sacar una foto y mandarla " + destinoFotos() : "Elige una conversación para mandar fotos";
    }

    private void fondoBoton(class_332 g, int x, int y, boolean resaltado) {
        Marco.redondo(g, x, y, x + BOTON, y + BOTON, resaltado ? GOLD_DK : BORDER_N);
        Marco.redondo(g, x + 1, y + 1, x + BOTON - 1, y + BOTON - 1, resaltado ? TAB_HOVER : TAB_BG);
    }

    /** La carita de los stickers (12×12). */
    private static void carita(class_332 g, int x, int y, int color) {
        // Two 2×2 eyes and a mouth of three rectangles drawn in the dark colour over the rounded
        // face.
        int o = 0xFF1A1410;
        Marco.redondo(g, x, y, x + 12, y + 12, color);
        g.method_25294(x + 3, y + 3, x + 5, y + 5, o);
        g.method_25294(x + 7, y + 3, x + 9, y + 5, o);
        g.method_25294(x + 2, y + 7, x + 3, y + 8, o);
        g.method_25294(x + 9, y + 7, x + 10, y + 8, o);
        g.method_25294(x + 3, y + 8, x + 9, y + 9, o);
    }

    /** La cámara (12×10). */
    private static void camara(class_332 g, int x, int y, int color) {
        // A 4×2 top bump, the body, and a dark lens with a coloured centre.
        g.method_25294(x + 3, y, x + 7, y + 2, color);
        Marco.redondo(g, x, y + 2, x + 12, y + 10, color);
        g.method_25294(x + 4, y + 4, x + 8, y + 8, 0xFF1A1410);
        g.method_25294(x + 5, y + 5, x + 7, y + 7, color);
    }

    // ── Menciones con @ ─────────────────────────────────────────────────

    private void actualizarSugerencias() {
        // The @ must not follow a letter, digit or underscore, so "mail@x" is ignored while "hi
        // @pe" gives the prefix "pe"; a lone "@" gives an empty prefix. Up to 5 names are asked
        // for.
        Matcher m = ARROBA_FINAL.matcher(input.method_1882());
        if (!permiteMenciones() || !m.find()) {
            sugerencias = List.of();
            return;
        }
        List<String> nuevas = Menciones.sugerencias(m.group(1), visibleMessages(), 5);
        // Keeps the highlighted index when the same list comes back on the next frame.
        if (!nuevas.equals(sugerencias)) sugerida = 0;
        sugerencias = nuevas;
    }

    /**
     * Popup sits just above the input box, 11 px per name plus 4: three names make it 37 px tall,
     * as wide as the longest name plus 20.
     */
    private void dibujarSugerencias(class_332 g, int mx, int my) {
        if (sugerencias.isEmpty()) return;
        int ancho = 0;
        for (String n : sugerencias) ancho = Math.max(ancho, field_22793.method_1727(n));
        ancho += 20;
        int x = logLeft, y2 = bodyBottom - INPUT_H - 2, y1 = y2 - sugerencias.size() * 11 - 4;
        Marco.redondo(g, x - 1, y1 - 1, x + ancho + 1, y2 + 1, GOLD_DK);
        Marco.redondo(g, x, y1, x + ancho, y2, PANEL2);
        for (int i = 0; i < sugerencias.size(); i++) {
            String n = sugerencias.get(i);
            int ry = y1 + 2 + i * 11;
            // Hovering a row takes over the highlight from the arrow keys.
            if (dentro(mx, my, x, ry, ancho, 11)) sugerida = i;
            if (i == sugerida) g.method_25294(x + 1, ry, x + ancho - 1, ry + 11, 0x30FFFFFF);
            try {
                class_7532.method_52722(g, PlayerFaces.get(n), x + 3, ry + 1, 8);
            } catch (Throwable ignored) {
                // sin cara
            }
            g.method_51433(field_22793, n, x + 14, ry + 2, i == sugerida ? GOLD : SILVER, false);
            zonas.add(new Zona(x, ry, x + ancho, ry + 11, b -> completar(n)));
        }
        // Only set when no other hover has claimed the tooltip this frame.
        if (ayuda == null && dentro(mx, my, x, y1, ancho, y2 - y1)) ayuda = "Tab o clic: completar";
    }

    private void completar(String nombre) {
        String t = input.method_1882();
        Matcher m = ARROBA_FINAL.matcher(t);
        if (m.find()) input.method_1852(t.substring(0, m.start()) + "@" + nombre + " ");
        sugerencias = List.of();
        method_25395(input);
    }

    // ── Stickers: la carita ─────────────────────────────────────────────

    /** Clics de la carita y su selector; va antes que el resto de clics de la ventana. */
    protected boolean clicStickers(double mx, double my, int button) {
        // Returns true when the click was used. Toggling the picker clears its footer and pending
        // deletion, and starts loading stickers if they were not loaded.
        if (!showInput()) return false;
        if (button == 0 && dentro(mx, my, botonStickerX(), bodyBottom - INPUT_H, BOTON, BOTON)) {
            selector = !selector;
            aviso = null;
            accion = null;
            aBorrar = null;
            if (selector && !Stickers.cargado()) Stickers.recargar();
            return true;
        }
        if (!selector) return false;
        if (dentro(mx, my, selX, selY, selW, selH)) {
            // Any click inside the picker is consumed, even one that hits no zone, so it never
            // reaches the log underneath.
            for (int i = zonasSelector.size() - 1; i >= 0; i--) {
                if (zonasSelector.get(i).dentro(mx, my)) {
                    zonasSelector.get(i).accion().accept(button);
                    break;
                }
            }
            return true;
        }
        selector = false; // un clic fuera lo cierra y sigue su camino
        return false;
    }

    /**
     * Rows are size/6 + 1 so the "+" cell always fits: 5 stickers make one row (the "+" is sixth),
     * 6 make two. Width is 6×28+8 = 176; two rows give a height of 16+56+26 = 98.
     */
    private void dibujarSelector(class_332 g, int mx, int my) {
        List<Stickers.Sticker> mios = Stickers.mios();
        int filas = mios.size() / COLUMNAS + 1; // +1: la celda «+»
        selW = COLUMNAS * CELDA + 8;
        selH = 16 + filas * CELDA + 26;
        selX = left + w - 8 - selW;
        // Never rises above the body top when there are many rows.
        selY = Math.max(bodyTop, bodyBottom - INPUT_H - 4 - selH);
        g.method_51448().method_22903();
        // Pushed and translated so the picker paints over the log; the matching pop is at the end
        // and must stay paired with it.
        g.method_51448().method_46416(0, 0, 200); // encima del registro
        Marco.redondo(g, selX - 1, selY - 1, selX + selW + 1, selY + selH + 1, GOLD_DK);
        Marco.redondo(g, selX, selY, selX + selW, selY + selH, PANEL2);
        g.method_51433(field_22793, "Tus stickers", selX + 6, selY + 5, TITLE_C, false);
        Pintor.textoDerecha(g, field_22793, Stickers.cuenta().usados() + "/" + Stickers.max() + " espacios",
                selX + selW - 6, selY + 5, HINT);

        // Cells are 26 px inside a 28 px pitch, leaving 2 px between them.
        int x0 = selX + 5, y0 = selY + 16, lado = CELDA - 2;
        // Runs one step past the list so the last cell is the "+".
        for (int i = 0; i <= mios.size(); i++) {
            int cx = x0 + (i % COLUMNAS) * CELDA, cy = y0 + (i / COLUMNAS) * CELDA;
            boolean encima = dentro(mx, my, cx, cy, lado, lado);
            Marco.redondo(g, cx, cy, cx + lado, cy + lado, encima ? TAB_HOVER : 0x33000000);
            if (i == mios.size()) {
                // «+»: subir uno nuevo (la pantalla de subir ya dice si no queda sitio).
                Pintor.textoCentro(g, field_22793, "+", cx + lado / 2, cy + lado / 2 - 4, encima ? GOLD : SILVER);
                if (encima) ayuda = Stickers.cabeOtro() ? "Subir un sticker (el staff lo revisa antes)"
                        : "No te quedan espacios: borra uno o compra otro";
                // Only a left click opens the upload screen.
                zonasSelector.add(new Zona(cx, cy, cx + lado, cy + lado, b -> {
                    if (b == 0) field_22787.method_1507(new PantallaSubirSticker(this, null));
                }));
                continue;
            }
            Stickers.Sticker s = mios.get(i);
            Stickers.dibujarEnCuadrado(g, s, cx + 2, cy + 2, lado - 4);
            boolean usable = usable(s);
            // Unusable stickers are dimmed but still get their zone, so they can still be deleted.
            if (!usable) g.method_25294(cx, cy, cx + lado, cy + lado, 0x99000000);
            if (s.rechazado()) g.method_51433(field_22793, "✖", cx + lado - 7, cy + 1, Tema.ROJO_VIVO, false);
            else if (s.pendiente()) g.method_51433(field_22793, "…", cx + lado - 8, cy + 1, GOLD, false);
            if (s == aBorrar) Pintor.borde(g, cx, cy, lado, lado, Tema.ROJO_VIVO);
            if (encima) ayuda = "«" + s.nombre() + "» · " + (s.rechazado()
                    ? "rechazado" + (s.motivo().isBlank() ? "" : ": " + s.motivo())
                    : s.pendiente() ? "en revisión" : !usable ? "no disponible"
                    : "clic: ponerlo") + " · clic derecho: borrarlo";
            // Right click asks to delete; left click inserts, checked again at click time with
            // usable.
            zonasSelector.add(new Zona(cx, cy, cx + lado, cy + lado, b -> {
                if (b == 1) pedirBorrar(s);
                else if (b == 0 && usable(s)) insertar(s);
            }));
        }

        // Pie: aviso o acción pendiente, y los enlaces de comprar espacio y la web.
        int fy = selY + selH - 24;
        // The footer shows either the pending action or the message, never both.
        if (accion != null) {
            boolean sobre = dentro(mx, my, selX + 4, fy - 1, selW - 8, 11);
            g.method_51433(field_22793, Pintor.recortar(field_22793, "▶ " + accionTexto, selW - 12), selX + 6, fy,
                    sobre ? TITLE_C : GOLD, false);
            // Copied to a local so the zone runs the action that was drawn.
            Runnable a = accion;
            zonasSelector.add(new Zona(selX + 4, fy - 1, selX + selW - 4, fy + 10, b -> a.run()));
        } else {
            String t = aviso != null ? aviso : estadoStickers(mios);
            g.method_51433(field_22793, Pintor.recortar(field_22793, t, selW - 12), selX + 6, fy,
                    aviso != null && avisoMalo ? Tema.ROJO_VIVO : HINT, false);
            // Shows the full message as a tooltip when the footer had to cut it.
            if (aviso != null && field_22793.method_1727(aviso) > selW - 12 && dentro(mx, my, selX, fy, selW, 10)) ayuda = aviso;
        }
        int ly = fy + 12;
        if (Stickers.puedeComprar()) {
            enlace(g, "Comprar espacio", selX + 6, ly, mx, my, () -> field_22787.method_1507(new PantallaComprarEspacio(this)));
        }
        String web = Stickers.web();
        if (web != null && !web.isBlank()) {
            String t = "Ver en la web";
            enlace(g, t, selX + selW - 6 - field_22793.method_1727(t), ly, mx, my, () -> class_156.method_668().method_670(web));
        }
        g.method_51448().method_22909();
    }

    /**
     * Draws the link with a 1 px underline and adds a left-click-only zone to the picker list.
     */
    private void enlace(class_332 g, String t, int x, int y, int mx, int my, Runnable alPulsar) {
        int tw = field_22793.method_1727(t);
        boolean sobre = dentro(mx, my, x, y - 1, tw, 11);
        g.method_51433(field_22793, t, x, y, sobre ? TITLE_C : GOLD, false);
        g.method_25294(x, y + 9, x + tw, y + 10, sobre ? TITLE_C : GOLD_DK);
        zonasSelector.add(new Zona(x, y - 1, x + tw, y + 10, b -> { if (b == 0) alPulsar.run(); }));
    }

    /**
     * A sticker can be inserted only when stickers are allowed at all and it is active, not
     * pending and not rejected.
     */
    private static boolean usable(Stickers.Sticker s) {
        return Stickers.puedo() && s.activo() && !s.pendiente() && !s.rechazado();
    }

    /**
     * First match wins: load error, still loading, not allowed, no stickers, then the usage hint.
     */
    private static String estadoStickers(List<Stickers.Sticker> mios) {
        if (Stickers.error() != null) return Stickers.error();
        if (!Stickers.cargado()) return "Cargando tus stickers…";
        if (!Stickers.puedo()) return "Los stickers son para los miembros del clan";
        return mios.isEmpty() ? "Aún no tienes stickers: sube uno con «+»" : "Clic: ponerlo · derecho: borrarlo";
    }

    /** Pone el código del sticker en la caja (uno por mensaje: cambia el que hubiera). */
    private void insertar(Stickers.Sticker s) {
        // Removes any sticker code already in the box and appends the new one, so a message
        // carries one sticker.
        String t = STICKER.matcher(input.method_1882()).replaceAll("").trim();
        input.method_1852(t.isEmpty() ? Stickers.codigoDe(s) : t + " " + Stickers.codigoDe(s));
        selector = false;
        method_25395(input);
    }

    /** Borrar uno propio pide un segundo clic derecho. */
    private void pedirBorrar(Stickers.Sticker s) {
        // The first right click on a sticker only marks it; a second right click on the same
        // sticker (same object) deletes it. Right-clicking another sticker moves the mark.
        accion = null;
        if (s != aBorrar) {
            aBorrar = s;
            avisar("¿Borrar «" + s.nombre() + "»? Clic derecho otra vez para borrarlo.", false);
            return;
        }
        aBorrar = null;
        avisar("Borrando «" + s.nombre() + "»…", false);
        // The callback gets null on success, or a problem text, shown in red.
        Stickers.borrar(s, p -> avisar(p == null ? "Sticker «" + s.nombre() + "» borrado: su espacio queda libre." : p, p != null));
    }

    /** Clic en el sticker de otro en un mensaje: el selector ofrece guardarlo. */
    private void ofrecerGuardar(Stickers.Sticker s) {
        // Opens the picker and either reports that the sticker is already saved or offers a save
        // action in the footer.
        selector = true;
        aBorrar = null;
        if (s.guardado()) {
            accion = null;
            avisar("«" + s.nombre() + "» ya está en tus stickers.", false);
            return;
        }
        aviso = null;
        accionTexto = "Guardar «" + s.nombre() + "» en tus stickers";
        // Clears itself first, so the footer switches to the progress message and then to the
        // result.
        accion = () -> {
            accion = null;
            avisar("Guardando «" + s.nombre() + "»…", false);
            Stickers.guardar(s, p -> avisar(p == null ? "«" + s.nombre() + "» guardado en tus stickers." : p, p != null));
        };
    }

    private void avisar(String texto, boolean malo) {
        aviso = texto;
        avisoMalo = malo;
    }

    // ── Entrada ─────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Click order: camera button, then the zones from this frame (topmost first), then the
        // child widgets.
        if (showInput() && reservaCamara() && button == 0
                && dentro(mx, my, botonCamaraX(), bodyBottom - INPUT_H, BOTON, BOTON)) {
            if (permiteFotosAqui()) Fotos.visor(this);
            return true;
        }
        for (int i = zonas.size() - 1; i >= 0; i--) {
            if (zonas.get(i).dentro(mx, my)) {
                zonas.get(i).accion().accept(button);
                return true;
            }
        }
        boolean r = super.method_25402(mx, my, button);
        // After any other click, focus goes back to the box so typing continues there.
        if (showInput() && !input.method_25370()) method_25395(input); // se sigue escribiendo en la caja
        return r;
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        if (showLog() && dentroLog(mx, my)) {
            // Each wheel notch moves 30 px (three lines); positive values scroll toward older
            // messages. Only 0 is enforced here; the upper limit is applied when the log is next
            // drawn.
            scroll = Math.max(0, scroll + vertical * LINEA * 3);
            return true;
        }
        return super.method_25401(mx, my, horizontal, vertical);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Keys are checked in order: Esc for the picker, suggestion keys, Enter, then focus.
        if (key == 256 && selector) { // Esc cierra primero el selector
            selector = false;
            return true;
        }
        if (showInput()) {
            if (!sugerencias.isEmpty()) {
                int n = sugerencias.size();
                // The index is capped at the last name in case the list shrank.
                if (key == 258) { completar(sugerencias.get(Math.min(sugerida, n - 1))); return true; } // Tab
                if (key == 265) { sugerida = (sugerida + n - 1) % n; return true; } // ↑
                if (key == 264) { sugerida = (sugerida + 1) % n; return true; } // ↓
            }
            if (key == 257 || key == 335) { // Enter
                enviar();
                return true;
            }
            // Any other key except Esc refocuses the box; Esc falls through to super.
            if (key != 256 && !input.method_25370()) method_25395(input);
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        // Typed characters always go to the input box when it is shown.
        if (showInput() && !input.method_25370()) method_25395(input);
        return super.method_25400(c, mods);
    }
}
