package net.meltevia.chat.screen;

import java.util.ArrayList;
import java.util.List;

import net.meltevia.chat.ChatMessage;
import net.meltevia.chat.ChatStore;
import net.meltevia.chat.PlayerFaces;
import net.meltevia.chat.PresenceService;
import net.meltevia.chat.TpRequests;
import net.meltevia.chat.WhisperConversation;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7532;

/**
 * Ventana única de chat con 4 pestañas:
 *   0 Susurros (barra lateral con conversaciones).
 *   1 Clan (barra lateral con miembros en línea).
 *   2 Alianza (barra lateral con miembros en línea).
 *   3 Teletransporte (sin barra lateral ni log, solicitudes pendientes).
 *
 * Desde el Clan o la Alianza se puede pasar a susurrar a un miembro pulsando su nombre.
 * Los miembros en línea los mantiene {@link PresenceService}.
 */
public class ChatScreen extends ChatWindowScreen {

    /**
     * Tab indices are positions in the tab bar and index tabRects. They are not the channel
     * numbers used by the ChatStore unread counters; isShowing and tabType translate between the
     * two.
     */
    public static final int TAB_WHISPERS = 0;
    public static final int TAB_EXTERNAL_CLAN = 1;
    public static final int TAB_ALLIANCE = 2;
    /** Alias de TAB_ALLIANCE. */
    public static final int TAB_CLAN = TAB_ALLIANCE;
    /** Teletransporte: solicitudes pendientes. */
    public static final int TAB_TP = 3;

    private static final int ROW_H = 12;
    private static final int ROW_SEL = 0x1FFFFFFF;
    private static final int ROW_HOVER = 0x12FFFFFF;
    /** Altura de la banda de pestañas. */
    private static final int TAB_H = 22;
    private static final int MEMBER_HEADER_H = 12;
    private static final int DOT_ONLINE = 0xFF56C15A; // verde
    private static final int DOT_OFFLINE = 0xFF5A5A62; // gris

    /** Recuerda la última pestaña usada para reabrir con ella. */
    private static int lastTab = TAB_WHISPERS;
    /** Ancho de la barra de desplazamiento del sidebar. */
    private static final int SCROLLBAR_W = 3;
    /** Tiempo de espera antes de que el botón tpa se "arme". */
    private static final long TP_ARM_MS = 500L;
    private static final int GEAR_SIZE = 12;
    /**
     * These are non-final statics because the theme can change while the game runs. The static
     * block below recomputes them.
     */
    private static int RANK_LEAD_C = Tema.principal(0xFFE04B44);
    private static int MEMBER_C = Tema.texto(0xFFC9CDD4);

    static {
        // Both colours are re-derived whenever the theme changes, so an open chat picks up the new
        // palette on its next frame.
        Tema.alCambiar(() -> { RANK_LEAD_C = Tema.principal(0xFFE04B44); MEMBER_C = Tema.texto(0xFFC9CDD4); });
    }

    private int tab;
    private String selected;
    private List<WhisperConversation> rendered;
    private List<String> renderedMembers;
    /** Rects {x1,y1,x2,y2} clicables de las pestañas. */
    private final int[][] tabRects = new int[4][4];
    /** Jugador cuyo botón tpa tiene el cursor encima. */
    private String tpHoverPlayer;
    /** Miembro bajo el cursor cuyo tooltip de perfil se dibuja tras la lista. */
    private String perfilAyuda;
    /**
     * Time the current tpHoverPlayer first came under the cursor. It is reset whenever the hovered
     * player changes, so the arm delay restarts for each player.
     */
    private long tpHoverStart;
    /**
     * Filled each teleport frame in step with tpAcceptNames, so the same index is the same card.
     * The next click reads them, so it hits what was last drawn.
     */
    private final List<int[]> tpAcceptRects = new ArrayList<>();
    private final List<String> tpAcceptNames = new ArrayList<>();

    /** Desplazamiento vertical del sidebar (lista de conversaciones / miembros). */
    private double sideScroll = 0;
    /**
     * Zero when the list fits. It also gates drawSideScrollbar, which divides by it.
     */
    private int sideMaxScroll = 0;

    public ChatScreen(int initialTab) {
        super(class_2561.method_43470("MelteVia"));
        this.tab = initialTab;
        // Recording the tab here as well as in switchTab means the next reopen uses this tab even
        // if the user never switches.
        lastTab = initialTab;
    }

    /** Última pestaña usada (para que el botón de chat reabra donde estaba). */
    public static int getLastTab() {
        return lastTab;
    }

    /** Si el canal dado es el que muestra la pestaña actual. */
    public boolean isShowing(int type) {
        // Channel numbers are 0 whispers, 1 alliance, 2 teleport and 3 external clan. This mapping
        // must stay the inverse of tabType.
        return switch (type) {
            case 1 -> tab == TAB_ALLIANCE;
            case 2 -> tab == TAB_TP;
            case 3 -> tab == TAB_EXTERNAL_CLAN;
            default -> tab == TAB_WHISPERS;
        };
    }

    /** Canal de lo que se ve actualmente (para limpiar el sin-leer). */
    private int tabType() {
        // Same mapping as isShowing, read from the tab side. The unread array in drawTabs follows
        // it too.
        return switch (tab) {
            case TAB_EXTERNAL_CLAN -> 3;
            case TAB_ALLIANCE -> 1;
            case TAB_TP -> 2;
            default -> 0;
        };
    }

    @Override
    protected int topMargin() {
        return TAB_H + 8;
    }

    @Override
    protected int leftPanelWidth() {
        // Teletransporte: sin columna lateral, el log ocupa todo el ancho
        return tab == TAB_TP ? 0 : 112;
    }

    @Override
    protected class_2561 headerTitle() {
        return class_2561.method_43470(switch (tab) {
            case TAB_EXTERNAL_CLAN -> "Clan MelteVia";
            case TAB_ALLIANCE -> "Alianza";
            case TAB_TP -> "Teletransporte";
            default -> "Susurros";
        });
    }

    @Override
    protected boolean showClanBadges() {
        return tab != TAB_WHISPERS;
    }
    @Override protected boolean permiteMenciones() { return tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE; }
    @Override protected boolean permiteFotos() { return tab == TAB_EXTERNAL_CLAN || (tab == TAB_WHISPERS && selected != null); }
    @Override protected boolean reservaCamara() { return tab == TAB_WHISPERS || tab == TAB_EXTERNAL_CLAN; }
    @Override public String destinoFotos() {
        return tab == TAB_WHISPERS && selected != null ? "a " + selected : "al clan";
    }

    @Override
    protected boolean showFaces() {
        // Caras en Susurros y en el Clan.
        return tab == TAB_WHISPERS || tab == TAB_EXTERNAL_CLAN;
    }

    @Override
    protected boolean showClanLogos() {
        // En Alianza y Teletransporte se muestra el logo del clan del remitente.
        return tab == TAB_CLAN || tab == TAB_TP;
    }

    @Override
    protected boolean showRankTags() {
        // Etiqueta de rango del autor en el Clan y en Teletransporte.
        return tab == TAB_EXTERNAL_CLAN || tab == TAB_TP;
    }

    @Override
    protected boolean showSenderNames() {
        return tab != TAB_WHISPERS;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Init also runs on every tab switch and window rebuild, so the unread count of the
        // channel now showing is cleared each time.
        clearActiveUnread();
        // Abrir Susurros sin interlocutor → la primera conversación.
        if (tab == TAB_WHISPERS && selected == null) {
            // Only runs when nothing is selected. A member picked by name in Clan or Alliance is
            // set before the rebuild, so it is kept.
            List<WhisperConversation> convos = ChatStore.get().getConversations();
            if (!convos.isEmpty()) {
                selected = convos.get(0).getPlayerName();
            }
        }
    }

    private void clearActiveUnread() {
        ChatStore.get().clearUnread(tabType());
    }

    private void switchTab(int target) {
        if (target == tab) return;
        // The tab must be updated before method_41843, because the rebuild reads it for layout and
        // for clearing unread counts.
        tab = target;
        lastTab = target;
        // The new tab's list has a different length, so scrolling starts again from the top.
        sideScroll = 0;
        method_41843();
    }

    // ── Sidebar scrollable (conversaciones / miembros) ─────────────────

    /** Borde izquierdo de la región de la lista. */
    private int listLeft() { return left + 4; }

    /** Borde derecho de la lista. */
    private int listRight() { return left + leftPanel + 2; }

    private int listTop() {
        // Clan and Alliance rows start below the "n en línea" header line. Whispers rows only
        // leave a 2 px gap.
        return (tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE) ? bodyTop + MEMBER_HEADER_H + 1 : bodyTop + 2;
    }

    /** Ajusta el scroll máximo según la altura del contenido y el viewport. */
    private void updateSideScroll(int count) {
        // Example: 10 rows take 120 px, so with a 100 px viewport the maximum scroll is 20. The
        // current scroll is clamped, so a shrinking list never leaves it past the end.
        int viewH = bodyBottom - listTop();
        sideMaxScroll = Math.max(0, count * ROW_H - viewH);
        sideScroll = Math.max(0, Math.min(sideScroll, sideMaxScroll));
    }

    /** Barra de desplazamiento propia del sidebar, pegada a su borde derecho. */
    private void drawSideScrollbar(class_332 ctx, int viewTop) {
        // With nothing to scroll there is no bar, and returning here also avoids dividing by
        // sideMaxScroll below.
        if (sideMaxScroll <= 0) return;
        int viewH = bodyBottom - viewTop;
        int x2 = listRight();
        int x1 = x2 - SCROLLBAR_W;
        ctx.method_25294(x1, viewTop, x2, bodyBottom, 0x33000000);
        int contentH = viewH + sideMaxScroll;
        // Thumb height is proportional to the visible share and never under 12 px. Example: viewH
        // 100 and max scroll 50 give content 150, thumb round(100·100/150) = 67 and travel 33; at
        // scroll 25 the thumb sits 17 px down.
        int thumbH = Math.max(12, Math.round(viewH * (viewH / (float) contentH)));
        int travel = viewH - thumbH;
        // sideScroll is a double, so this is a real fraction from 0 to 1.
        int thumbY = viewTop + (int) Math.round(travel * (sideScroll / sideMaxScroll));
        ctx.method_25294(x1, thumbY, x2, thumbY + thumbH, GOLD_DK);
        ctx.method_25294(x1, thumbY, x1 + 1, thumbY + thumbH, GOLD);
    }

    @Override
    protected boolean canSend() {
        // Susurros exige destinatario; el resto de pestañas siempre puede.
        return tab != TAB_WHISPERS || selected != null;
    }

    @Override
    protected boolean showLog() {
        return tab != TAB_TP;
    }

    @Override
    protected boolean showInput() {
        return tab != TAB_TP;
    }

    @Override
    protected List<ChatMessage> visibleMessages() {
        // Teleport has no log; drawTpRequests draws its cards instead.
        if (tab == TAB_TP) return List.of();
        if (tab == TAB_EXTERNAL_CLAN) {
            return ChatStore.get().getExternalClanMessages();
        }
        if (tab == TAB_ALLIANCE) {
            return ChatStore.get().getAllianceMessages();
        }
        // selected may be null or have no conversation yet; both cases give an empty log.
        WhisperConversation convo = ChatStore.get().getConversation(selected);
        return convo != null ? convo.getMessages() : List.of();
    }

    @Override
    protected void onSend(String text) {
        if (tab == TAB_TP) return;
        if (tab == TAB_EXTERNAL_CLAN) {
            // Si no se pudo enviar, se conserva el texto para reintentar.
            boolean enviado = PresenceService.sendExternalChatMessage(text);
            // conservarTexto tells the base class whether to keep the input text after a send.
            this.conservarTexto = !enviado;
        } else if (tab == TAB_ALLIANCE) {
            sendCommand("clan chat " + text);
        } else if (selected != null) {
            sendCommand("msg " + selected + " " + text);
        }
    }

    @Override
    protected int senderColor(ChatMessage m) {
        // Mensajes de Discord: nombre en azul.
        if (isDiscord(m)) return 0xFF7289DA;
        // Clan/Alianza: color según el rango del autor.
        if (tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE) return clanColor(m);
        return m.fromMe ? GOLD : OTHER;
    }

    @Override
    protected int contentColor(ChatMessage m) {
        if (isDiscord(m)) return 0x5555FF;
        // El texto del mensaje del canal toma el mismo color que el nombre:
        // solo Susurros usa el color de contenido normal.
        return (tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE) ? clanColor(m) : CONTENT;
    }

    @Override
    protected boolean boldSender(ChatMessage m) {
        // Discord nunca en negrita; en Clan/Alianza, los líderes sí.
        if (isDiscord(m)) return false;
        return (tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE) && isLead(m);
    }

    /** Color del nombre en los chats de clan según el rango (líder vs resto). */
    private static int clanColor(ChatMessage m) {
        return isLead(m) ? RANK_LEAD_C : MEMBER_C;
    }

    private static boolean isLead(ChatMessage m) {
        String r = m.rank != null ? m.rank : ChatStore.get().getPlayerRank(m.sender);
        // Rango del mensaje o, si falta, el conocido del jugador.
        return "lider".equals(r) || "colider".equals(r);
    }

    @Override
    protected void renderLeftPanel(class_332 ctx, int mouseX, int mouseY) {
        if (tab == TAB_TP) return; // sin sidebar en Teletransporte

        // Divisor vertical entre sidebar y log
        ctx.method_25294(left + leftPanel + 3, bodyTop, left + leftPanel + 4, top + h - 8, BORDER_N);

        if (tab == TAB_WHISPERS) {
            renderWhisperList(ctx, mouseX, mouseY);
        } else {
            renderClanMembers(ctx, mouseX, mouseY);
        }
    }

    // ── Susurros: conversaciones con cara + nombre + ✕ ─────────────────

    private void renderWhisperList(class_332 ctx, int mouseX, int mouseY) {
        // Kept in a field so the click handler walks the same list with the same row positions.
        rendered = ChatStore.get().getConversations();
        int listLeft = listLeft();
        int listRight = listRight();
        if (rendered.isEmpty()) {
            sideMaxScroll = 0;
            ctx.method_51439(this.field_22793, class_2561.method_43470("Sin"), listLeft + 4, bodyTop + 4, HINT, false);
            ctx.method_51439(this.field_22793, class_2561.method_43470("susurros"), listLeft + 4, bodyTop + 4 + ROW_H, HINT, false);
            return;
        }
        updateSideScroll(rendered.size());
        int viewTop = listTop();
        int closeX = closeButtonX();
        // Espacio para botón tp (10) + separación (3) + la ✕ tras el nombre
        int btn = 10;
        int tpX = closeX - btn - 3;
        // The name is truncated to leave room for the face, the tp button and the ✕. When the
        // scrollbar is shown, 4 px more are reserved.
        int nameW = leftPanel - (sideMaxScroll > 0 ? 36 : 32) - btn - 3;
        // The player's own name, if known, hides the tp button on their own row. If it is null,
        // every row shows the button.
        String me = field_22787.method_1548() != null ? field_22787.method_1548().method_1676() : null;
        long now = System.currentTimeMillis();
        boolean anyTpHover = false;

        ctx.method_44379(listLeft, viewTop, listRight, bodyBottom);
        int y = viewTop - (int) sideScroll;
        for (WhisperConversation c : rendered) {
            // Rows wholly outside the viewport are skipped; partly visible rows are cut by the
            // scissor set above.
            if (y + ROW_H > viewTop && y < bodyBottom) {
                boolean sel = c.getPlayerName().equalsIgnoreCase(selected);
                boolean hover = mouseX >= listLeft && mouseX <= listRight && mouseY >= y && mouseY < y + ROW_H;
                if (sel) {
                    ctx.method_25294(listLeft, y, listRight, y + ROW_H, ROW_SEL);
                    ctx.method_25294(listLeft, y + 1, listLeft + 2, y + ROW_H - 1, GOLD);
                } else if (hover) {
                    ctx.method_25294(listLeft, y, listRight, y + ROW_H, ROW_HOVER);
                }
                drawFace(ctx, c.getPlayerName(), listLeft + 3, y + 2, 8);
                String name = this.field_22793.method_27523(c.getPlayerName(), nameW);
                ctx.method_51433(this.field_22793, name, listLeft + 14, y + 2, sel ? GOLD : SILVER, false);

                String who = c.getPlayerName();
                // Botón tp (no para uno mismo)
                if (me == null || !who.equalsIgnoreCase(me)) {
                    int by = y + 1;
                    boolean onBtn = mouseX >= tpX && mouseX < tpX + btn && mouseY >= by && mouseY < by + btn;
                    if (onBtn) {
                        anyTpHover = true;
                        // The arm timer restarts only when a different player's button is hovered,
                        // so a steady hover keeps counting across frames.
                        if (!who.equalsIgnoreCase(tpHoverPlayer)) {
                            tpHoverPlayer = who;
                            tpHoverStart = now;
                        }
                    }
                    // The button is armed only after the cursor has stayed TP_ARM_MS on it. The
                    // click handler applies the same test, so a quick pass-through click never
                    // sends tpa.
                    boolean armed = onBtn && who.equalsIgnoreCase(tpHoverPlayer)
                            && (now - tpHoverStart) >= TP_ARM_MS;
                    drawTpButton(ctx, armed, tpX, by, btn);
                }

                // ✕ para cerrar (resaltada al pasar el ratón)
                boolean xHover = mouseX >= closeX - 2 && mouseX <= closeX + 7
                        && mouseY >= y && mouseY < y + ROW_H;
                ctx.method_51433(this.field_22793, "\u00d7", closeX, y + 2,
                        xHover ? Tema.principal(0xFFFF6B6B) : HINT, false);
            }
            y += ROW_H;
        }
        ctx.method_44380();
        // When no tp button is hovered this frame, the hover is cleared, so returning to a button
        // restarts the delay.
        if (!anyTpHover && tab == TAB_WHISPERS) tpHoverPlayer = null;
        drawSideScrollbar(ctx, viewTop);
    }

    /** x de la ✕ de cierre en Susurros: queda a la izquierda de la barra si hay scroll. */
    private int closeButtonX() {
        // The ✕ moves 4 px left when the scrollbar takes the right edge.
        return listRight() - (sideMaxScroll > 0 ? 14 : 10);
    }

    // ── Clan / Alianza: miembros en línea ──────────────────────────────

    private void renderClanMembers(class_332 ctx, int mouseX, int mouseY) {
        // Copia ordenada de los nombres en línea.
        List<String> members = PresenceService.isActive() ? new ArrayList<>(PresenceService.getOnlineNames()) : new ArrayList<>();
        // Sorting works on a new list, so the collection returned by PresenceService is not
        // reordered.
        members.sort(String::compareToIgnoreCase);
        // The click handler and miembroEn walk this list with the same row arithmetic, so it must
        // hold the exact order drawn.
        renderedMembers = members;
        int listLeft = listLeft();
        int listRight = listRight();
        // Cabecera: contador de miembros en línea
        ctx.method_51439(this.field_22793,
                class_2561.method_43470(members.size() + " en línea"),
                listLeft + 4, bodyTop + 2, GOLD, false);

        if (members.isEmpty()) {
            sideMaxScroll = 0;
            int ty = bodyTop + 2 + ROW_H;
            // An empty list has two causes: presence is inactive, or it is active but nobody is
            // online.
            String l1 = PresenceService.isActive() ? "(nadie con" : "(sin conexión";
            String l2 = PresenceService.isActive() ? "el mod)" : "al backend)";
            ctx.method_51439(this.field_22793, class_2561.method_43470(l1), listLeft + 4, ty, HINT, false);
            ctx.method_51439(this.field_22793, class_2561.method_43470(l2), listLeft + 4, ty + ROW_H, HINT, false);
            return;
        }
        updateSideScroll(members.size());
        int viewTop = listTop();
        int btn = 10;
        int tpX = tpButtonX();
        // Clan rows have no ✕, so less width is reserved than in Whispers.
        int nameW = leftPanel - (sideMaxScroll > 0 ? 26 : 22) - btn - 2;
        String me = field_22787.method_1548() != null ? field_22787.method_1548().method_1676() : null;
        long now = System.currentTimeMillis();
        boolean anyTpHover = false;

        ctx.method_44379(listLeft, viewTop, listRight, bodyBottom);
        int y = viewTop - (int) sideScroll;
        for (String name : members) {
            if (y + ROW_H > viewTop && y < bodyBottom) {
                boolean hover = mouseX >= listLeft && mouseX <= listRight && mouseY >= y && mouseY < y + ROW_H;
                if (hover) {
                    ctx.method_25294(listLeft, y, listRight, y + ROW_H, ROW_HOVER);
                }

                drawFace(ctx, name, listLeft + 3, y + 2, 8);
                // Punto de presencia (verde online) sobre la cara
                ctx.method_25294(listLeft + 9, y + 8, listLeft + 11, y + 10, DOT_ONLINE);

                // Cursor sobre la cara: se recuerda el miembro para dibujar
                // el tooltip de perfil después del recorte de la lista.
                if (hover && mouseX < listLeft + 13 && mouseY >= viewTop) {
                    // Only the face column (x < listLeft + 13) on rows below the header triggers
                    // the profile tooltip.
                    perfilAyuda = name;
                }

                String shown = this.field_22793.method_27523(name, nameW);
                ctx.method_51433(this.field_22793, shown, listLeft + 14, y + 2, SILVER, false);

                // Botón tp (no para uno mismo)
                if (me == null || !name.equalsIgnoreCase(me)) {
                    int by = y + 1;
                    boolean onBtn = mouseX >= tpX && mouseX < tpX + btn && mouseY >= by && mouseY < by + btn;
                    if (onBtn) {
                        anyTpHover = true;
                        if (!name.equalsIgnoreCase(tpHoverPlayer)) {
                            tpHoverPlayer = name;
                            tpHoverStart = now;
                        }
                    }
                    boolean armed = onBtn && name.equalsIgnoreCase(tpHoverPlayer)
                            && (now - tpHoverStart) >= TP_ARM_MS;
                    drawTpButton(ctx, armed, tpX, by, btn);
                }
            }
            y += ROW_H;
        }
        ctx.method_44380();
        // Same reset as in Whispers: moving off every tp button restarts the arm delay.
        if (!anyTpHover) tpHoverPlayer = null;
        // El tooltip se dibuja tras quitar el recorte para que no se corte.
        if (perfilAyuda != null) {
            // Drawn after the scissor is removed so the tooltip can extend past the list.
            ctx.method_51447(this.field_22793, List.of(
                    class_2561.method_43470("Ver el perfil de " + perfilAyuda).method_30937(),
                    class_2561.method_43470("Clic en la cara o clic derecho · clic en el nombre: susurrar")
                            .method_27694(st -> st.method_36139(0xFF8A8A93)).method_30937()),
                    mouseX, mouseY);
            // Cleared so the tooltip only shows on frames where a face is still hovered.
            perfilAyuda = null;
        }
        drawSideScrollbar(ctx, viewTop);
    }

    /** x del botón tpa en Clan/Alianza (pegado al borde derecho o a la barra de scroll). */
    private int tpButtonX() {
        // Example: with listRight at 120 the button starts at x 109 without a scrollbar and at 105
        // with one.
        return listRight() - (sideMaxScroll > 0 ? SCROLLBAR_W + 2 : 1) - 10;
    }

    /** Dibuja el botón de teletransporte: TP_DISABLED cuando está armado,
     *  TP_ENABLED si no. */
    private void drawTpButton(class_332 ctx, boolean armed, int x, int y, int size) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // The 70×69 texture is scaled into a size×size square.
        ctx.method_25293(armed ? TP_DISABLED : TP_ENABLED, x, y, size, size,
                0, 0, 70, 69, 70, 69);
    }

    /** Cara del jugador con aislamiento de fallos. */
    private void drawFace(class_332 ctx, String name, int x, int y, int size) {
        // Any failure fetching or drawing the face is swallowed, so one bad face cannot abort the
        // whole frame.
        try {
            class_7532.method_52722(ctx, PlayerFaces.get(name), x, y, size);
        } catch (Throwable ignored) {
            // Sin cara, pero sin fallar
        }
    }

    // ── Pestañas ───────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Si cambió el tamaño de la ventana, se reconstruye conservando el texto escrito
        if (PestanasMod.anchoVentana(field_22789) != w || PestanasMod.altoVentana(field_22790) != h) {
            // The typed text is read before the rebuild, which recreates the input field, and put
            // back afterwards.
            String escrito = this.input.method_1882();
            method_41843();
            this.input.method_1852(escrito);
        }
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Tabs are drawn after the base panel so they sit on top of it.
        drawTabs(ctx, mouseX, mouseY);
        // Pestañas de acceso al resto del mod (el asa se dibuja al final del frame)
        PestanasMod.dibujar(ctx, this.field_22793, left, top, w, tabRects[3][2], PestanasMod.Cual.CHAT, mouseX, mouseY);
        // Engranaje (ajustes)
        int gs = GEAR_SIZE;
        int gx = left + w - gs - 6;
        int gy = top + (TAB_H - gs) / 2;
        boolean gHover = mouseX >= gx - 2 && mouseX <= gx + gs + 2
                && mouseY >= gy - 2 && mouseY <= gy + gs + 2;
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // The gear is dimmed to 72 % unless hovered.
        if (!gHover) com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.72F, 0.72F, 0.72F, 1F);
        ctx.method_25293(GEAR, gx, gy, gs, gs, 0, 0, 64, 64, 64, 64);
        // Shader colour is global state, so resetting it to white keeps later draws untinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        if (tab == TAB_TP) drawTpRequests(ctx, mouseX, mouseY);
        drawCornerBrand(ctx);
        // Asa dibujada la última (queda por encima de todo el panel)
        PestanasMod.dibujarAsa(ctx, this.field_22793, left, top, w, h, mouseX, mouseY);
        // Texto de ayuda contextual
        PestanasMod.textoAyuda(ctx, this.field_22793, mouseX, mouseY);
    }

    /** Solicitudes entrantes como tarjetas (cara, texto, barra de cuenta atrás
     *  y botón Aceptar). */
    private void drawTpRequests(class_332 ctx, int mouseX, int mouseY) {
        // These lists are rebuilt every frame, so once a request is no longer active its button
        // stops being clickable.
        tpAcceptRects.clear();
        tpAcceptNames.clear();
        List<TpRequests.Request> reqs = TpRequests.active();
        if (reqs.isEmpty()) {
            String msg = "No tienes solicitudes de teletransporte";
            ctx.method_51433(this.field_22793, msg,
                    logLeft + (logW - field_22793.method_1727(msg)) / 2,
                    logTop + logH / 2 - 4, HINT, false);
            return;
        }
        int cardH = 40;
        int gap = 6;
        int x1 = logLeft + 2;
        int x2 = logLeft + logW - 2;
        int y = logTop + 3;
        ctx.method_44379(logLeft, logTop, logLeft + logW, logTop + logH);
        for (TpRequests.Request r : reqs) {
            // Cards that do not fit are not drawn and get no Aceptar rect, so they cannot be
            // accepted until space frees up.
            if (y + cardH > logTop + logH) break;
            ctx.method_25294(x1, y, x2, y + cardH, 0x33000000);   // tarjeta
            ctx.method_25294(x1, y, x1 + 2, y + cardH, GOLD);     // acento
            ctx.method_25294(x1, y + cardH - 1, x2, y + cardH, 0x22FFFFFF);
            drawFace(ctx, r.player(), x1 + 8, y + 8, 24);
            ctx.method_51433(this.field_22793, r.player(), x1 + 38, y + 9, TITLE_C, true);
            // Rounded up and clamped at 0: 1500 ms left shows 2s, and an overdue request shows 0s.
            int secs = (int) Math.ceil(Math.max(0, r.remainingMs()) / 1000.0);
            ctx.method_51433(this.field_22793,
                    "quiere teletransportarse · " + secs + "s",
                    x1 + 38, y + 22, HINT, false);
            // Barra de cuenta atrás (sobre 30 s)
            float frac = Math.max(0F, Math.min(1F, r.remainingMs() / 30000F));
            // Example: 15000 ms left fills half the bar. The fraction is clamped to the range 0–1.
            int barW = (x2 - x1) - 4;
            ctx.method_25294(x1 + 2, y + cardH - 3, x1 + 2 + Math.round(barW * frac),
                    y + cardH - 2, GOLD_DK);
            // Botón Aceptar
            String label = "Aceptar";
            int bw = field_22793.method_1727(label) + 16;
            int bh = 16;
            int bx = x2 - bw - 6;
            int by = y + (cardH - bh) / 2;
            boolean hover = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
            ctx.method_25294(bx - 1, by - 1, bx + bw + 1, by + bh + 1, BORDER_N);
            ctx.method_25294(bx, by, bx + bw, by + bh, hover ? 0xFF2E7D3A : 0xFF1F5A2A);
            ctx.method_51433(this.field_22793, label, bx + 8, by + 4, 0xFFEDF7EE, false);
            // This rect has the same index as the name added next, and the click handler relies on
            // that pairing.
            tpAcceptRects.add(new int[]{bx, by, bx + bw, by + bh});
            tpAcceptNames.add(r.player());
            y += cardH + gap;
        }
        ctx.method_44380();
    }

    /** Marca "MelteVia" abajo a la derecha. El logo mide el 10 % del lado
     *  corto (entre 16 y 46 px) y el texto se escala en proporción (28 px = escala 1). */
    private void drawCornerBrand(class_332 ctx) {
        int base = Math.min(field_22789, field_22790);
        // Example: a 400 px short side gives a 40 px logo, 100 px gives 16, and 600 px is capped
        // at 46.
        int logoSize = Math.max(16, Math.min(46, Math.round(base * 0.10F)));
        // Scale is 1 at a 28 px logo, so the 40 px case draws text at about 1.43.
        float scale = logoSize / 28f;
        int margin = Math.max(6, logoSize / 4);
        String name = "MelteVia";
        int tw = Math.round(field_22793.method_1727(name) * scale);
        int th = Math.round(9 * scale);                     // alto del glifo escalado
        int blockW = Math.max(logoSize, tw);                // ancho de referencia
        int cx = field_22789 - margin - blockW / 2;         // centro horizontal del bloque
        int textY = field_22790 - margin - th;              // texto abajo
        // The gap between logo and text is at least 1 px and grows with scale.
        int logoY = textY - Math.max(1, Math.round(2 * scale)) - logoSize; // logo centrado sobre él
        drawLogo(ctx, cx - logoSize / 2, logoY, logoSize, logoSize, 1F);
        // Texto escalado y centrado en cx
        class_4587 m = ctx.method_51448();
        m.method_22903();
        // Translate first, then scale, so text drawn at x = -width/2 stays centred on cx at any
        // scale.
        m.method_46416(cx, textY, 0);
        m.method_22905(scale, scale, 1F);
        ctx.method_51433(this.field_22793, name, Math.round(-field_22793.method_1727(name) / 2f), 0, GOLD, true);
        m.method_22909();
    }

    private void drawTabs(class_332 ctx, int mouseX, int mouseY) {
        String[] labels = {"Susurros", "Clan", "Alianza", "Teletransporte"};
        // Indexed by tab, each entry holds the count for the channel that tab shows, following
        // tabType's mapping.
        int[] unread = {
                ChatStore.get().getUnread(0),
                ChatStore.get().getUnread(3),
                ChatStore.get().getUnread(1),
                ChatStore.get().getUnread(2)
        };
        int tx = left;
        int ty = top - TAB_H;
        // Anchura disponible: las pestañas del mod ocupan el extremo derecho.
        int sitio = w - PestanasMod.anchoPestanas() - 6;
        int nivel;
        // Levels 0–2 are tried from widest to narrowest. If none fits, the loop ends with nivel 3,
        // the most compact form, which is used without checking its width.
        for (nivel = 0; nivel < 3; nivel++) {
            // Each tab adds its 3 px separator, so starting at -3 drops the one after the last
            // tab.
            int ancho = -3; // sin separador tras la última
            for (int i = 0; i < 4; i++)
                ancho += field_22793.method_1727(textoPestana(labels[i], unread[i], tab == i, nivel))
                        + margenPestana(nivel) + 3;
            if (ancho <= sitio) break;
        }
        for (int i = 0; i < 4; i++) {
            boolean active = tab == i;
            int uc = unread[i];
            String shown = textoPestana(labels[i], uc, active, nivel);
            int tw = this.field_22793.method_1727(shown);
            int bw = tw + margenPestana(nivel);
            boolean hover = mouseX >= tx && mouseX <= tx + bw && mouseY >= ty && mouseY <= top;
            // Pestaña con borde y esquinas superiores redondeadas; la activa
            // baja 2 px para unirse al panel.
            fillRoundTop(ctx, tx - 1, ty - 1, tx + bw + 1, top, BORDER_N);
            int bg = active ? PANEL2 : hover ? TAB_HOVER : TAB_BG;
            // The active tab extends 2 px into the panel to merge with it.
            fillRoundTop(ctx, tx, ty, tx + bw, top + (active ? 2 : 0), bg);
            if (active) ctx.method_25294(tx + 3, ty + TAB_H - 4, tx + bw - 3, ty + TAB_H - 2, GOLD);
            int col = active ? TITLE_C : (uc > 0 ? Tema.texto(0xFFCFC7B8) : Tema.texto(0xFF867F78));
            ctx.method_51433(this.field_22793, shown, tx + (bw - tw) / 2, ty + 7, col, false);
            // Punto de "sin leer" en la esquina
            if (uc > 0 && !active) {
                int dx = tx + bw - 6;
                int dy = ty + 4;
                ctx.method_25294(dx - 1, dy - 1, dx + 4, dy + 4, GOLD);
            }
            // The click handler reads these rects, and PestanasMod.dibujar uses the last tab's
            // right edge as its starting x.
            tabRects[i][0] = tx;
            tabRects[i][1] = ty;
            tabRects[i][2] = tx + bw;
            tabRects[i][3] = top;
            tx += bw + 3;
        }
    }

    /** Etiqueta de pestaña para el ancho disponible (degradación progresiva):
     *  nivel 0 = «Teletransporte» + "  (n)"; 1 = «Teletransporte» + " (n)";
     *  2 = «TP» + " (n)"; 3 = «TP» sin contador. */
    private String textoPestana(String label, int sinLeer, boolean activa, int nivel) {
        String t = (nivel >= 2 && label.equals("Teletransporte")) ? "TP" : label;
        // The count is shown only on inactive tabs that have unread messages, and is dropped at
        // level 3.
        return (sinLeer > 0 && !activa && nivel < 3)
                ? t + (nivel == 0 ? "  (" : " (") + sinLeer + ")"
                : t;
    }

    /** Padding horizontal por pestaña (menos margen si la barra aprieta). */
    private int margenPestana(int nivel) {
        return switch (nivel) { case 0 -> 18; case 1 -> 12; case 2 -> 10; default -> 8; };
    }

    // ── Input ──────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Click priority matters: stickers, right-click profile, handle, mod tabs, gear, channel
        // tabs, Aceptar, tp buttons, then list rows. The first match consumes the click.
        if (clicStickers(mouseX, mouseY, button)) return true;
        // Clic derecho en un miembro del sidebar → su perfil
        if (button == 1 && (tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE)
                && renderedMembers != null && inSidebar(mouseX, mouseY)) {
            // A right-click anywhere on a member's row opens the profile, not only on the face.
            String quien = miembroEn(mouseY);
            if (quien != null) {
                net.meltevia.tienda.PantallaPerfil.abrir(quien);
                return true;
            }
        }
        // Asa del orbe
        if (button == 0 && PestanasMod.pulsarAsa(mouseX, mouseY)) return true;
        if (button == 0) {
            // Pestañas de acceso al resto del mod
            PestanasMod.Cual pestanaMod = PestanasMod.en(mouseX, mouseY);
            if (pestanaMod != null) {
                // Clicking the chat tab itself consumes the click without reopening the screen.
                if (pestanaMod != PestanasMod.Cual.CHAT) PestanasMod.abrir(pestanaMod);
                return true;
            }
            // Engranaje de ajustes
            int gs = GEAR_SIZE;
            // Must match the gear hit box used in method_25394.
            int gx = left + w - gs - 6;
            int gy = top + (TAB_H - gs) / 2;
            if (mouseX >= gx - 2 && mouseX <= gx + gs + 2 && mouseY >= gy - 2 && mouseY <= gy + gs + 2) {
                field_22787.method_1507(new net.meltevia.chat.screen.SettingsScreen(this));
                return true;
            }
            // Pestañas
            for (int i = 0; i < 4; i++) {
                int[] r = tabRects[i];
                if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
                    switchTab(i);
                    return true;
                }
            }
            // Aceptar solicitud (tarjeta de Teletransporte)
            if (tab == TAB_TP) {
                // Uses the rects saved by the last drawn frame.
                for (int ix = 0; ix < tpAcceptRects.size(); ix++) {
                    int[] r = tpAcceptRects.get(ix);
                    if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
                        String who = tpAcceptNames.get(ix);
                        sendCommand("tpaccept " + who);
                        // The request is also removed from TpRequests so its card is not drawn
                        // again.
                        net.meltevia.chat.TpRequests.remove(who);
                        return true;
                    }
                }
            }
            int viewTop = listTop();
            boolean inList = inSidebar(mouseX, mouseY);
            // Botón tpa (Clan / Alianza) — clic solo si el hover estaba armado
            if ((tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE) && renderedMembers != null && inList) {
                int tpX = tpButtonX();
                int btn = 10;
                // Checked before the name click, so a press on the tp button never also selects
                // the member.
                if (mouseX >= tpX && mouseX < tpX + btn) {
                    int y = viewTop - (int) sideScroll;
                    for (String name : renderedMembers) {
                        // Same geometry as the drawn button (y + 1, 10 px tall). Rows scrolled
                        // above viewTop are hidden under the header and ignored.
                        if (mouseY >= y + 1 && mouseY < y + 1 + btn && mouseY >= viewTop) {
                            boolean armed = name.equalsIgnoreCase(tpHoverPlayer)
                                    && (System.currentTimeMillis() - tpHoverStart) >= TP_ARM_MS;
                            if (armed) {
                                sendCommand("tpa " + name);
                                tpHoverPlayer = null;
                            }
                            // An unarmed press is still consumed, so it does not fall through to
                            // the row or other handlers.
                            return true;
                        }
                        y += ROW_H;
                    }
                }
            }
            // Lista lateral (con su scroll)
            if (tab == TAB_WHISPERS && rendered != null && inList) {
                int closeX = closeButtonX();
                int btn = 10;
                int tpX = closeX - btn - 3;
                int y = viewTop - (int) sideScroll;
                for (WhisperConversation c : rendered) {
                    if (mouseY >= y && mouseY < y + ROW_H && mouseY >= viewTop) {
                        // Botón tp antes que la ✕ y el nombre
                        if (mouseX >= tpX && mouseX < tpX + btn) {
                            String who = c.getPlayerName();
                            boolean armed = who.equalsIgnoreCase(tpHoverPlayer)
                                    && (System.currentTimeMillis() - tpHoverStart) >= TP_ARM_MS;
                            if (armed) {
                                sendCommand("tpa " + who);
                                tpHoverPlayer = null;
                            }
                        } else if (mouseX >= closeX - 2) {
                            // Anything right of closeX − 2 counts as the ✕, matching its hover
                            // area.
                            ChatStore.get().removeConversation(c.getPlayerName());
                            // Dropping the selection keeps canSend false instead of pointing at a
                            // removed conversation.
                            if (c.getPlayerName().equalsIgnoreCase(selected)) selected = null;
                        } else {
                            selected = c.getPlayerName();
                            // Creates the conversation if needed so it appears in the list with
                            // its log.
                            ChatStore.get().ensureConversation(selected);
                            scrollToBottom();
                        }
                        return true;
                    }
                    y += ROW_H;
                }
            } else if ((tab == TAB_EXTERNAL_CLAN || tab == TAB_ALLIANCE) && renderedMembers != null && inList) {
                int y = viewTop - (int) sideScroll;
                for (String name : renderedMembers) {
                    if (mouseY >= y && mouseY < y + ROW_H && mouseY >= viewTop) {
                        // The face column; the tooltip in renderClanMembers uses the same 13 px
                        // bound.
                        if (mouseX < listLeft() + 13) {
                            // Clic en la cara del miembro → su ficha
                            net.meltevia.tienda.PantallaPerfil.abrir(name);
                            return true;
                        }
                        // Clic en el NOMBRE → susurrar a ese miembro (Susurros)
                        selected = name;
                        // Selection is set before switchTab, so the rebuild in method_25426 keeps
                        // it rather than choosing the first conversation.
                        ChatStore.get().ensureConversation(selected);
                        switchTab(TAB_WHISPERS);
                        return true;
                    }
                    y += ROW_H;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    // ── Sidebar propio: acierto y scroll ───────────────────────────────

    /** Miembro de la lista bajo mouseY, o null. */
    private String miembroEn(double mouseY) {
        int viewTop = listTop();
        int y = viewTop - (int) sideScroll;
        for (String name : renderedMembers) {
            // Rows under the header (above viewTop) never match, and a point below the last row
            // gives null.
            if (mouseY >= y && mouseY < y + ROW_H && mouseY >= viewTop) return name;
            y += ROW_H;
        }
        return null;
    }

    private boolean inSidebar(double mouseX, double mouseY) {
        // This area also covers the member header band; the row tests exclude it through viewTop.
        return mouseX >= listLeft() && mouseX <= listRight()
                && mouseY >= bodyTop && mouseY <= bodyBottom;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (PestanasMod.arrastrarAsa(mouseX, mouseY)) return true;
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (PestanasMod.soltarAsa()) return true;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (inSidebar(mouseX, mouseY) && sideMaxScroll > 0) {
            // One wheel notch moves two rows (24 px), and positive amounts scroll toward the top.
            // The result is clamped to 0..sideMaxScroll.
            sideScroll = Math.max(0, Math.min(sideScroll - verticalAmount * ROW_H * 2, sideMaxScroll));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
}
