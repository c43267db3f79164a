/*
 * A staff screen for moderating stickers: it fetches the pending and approved lists through
 * Stickers.revision, shows them in two tabs with a scrollable list and a detail column, and sends
 * decisions through Stickers.revisar. Setup computes the layout, creates the widgets, and triggers
 * the first load only once. cargar and decidir both end in aplicar, which stores the server's
 * lists and clamps the selection. Rejecting or retiring takes two steps: empezarRechazo opens the
 * reason field, then Confirmar or Enter sends it. Each frame, the render method recomputes which
 * buttons are shown and enabled from the state flags.
 */
package net.meltevia.chat.screen;

import java.util.List;

import net.meltevia.chat.Stickers;
import net.meltevia.farmers.ui.BotonBD;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Pantalla de staff para revisar los stickers: aceptar o rechazar los
 * pendientes y retirar del juego los que ya están aprobados.
 */
public class PantallaRevisarStickers extends class_437 {

    /**
     * Row height in pixels. Hit testing, scroll clamping and painting all divide by it, so those
     * calculations must keep using the same value.
     */
    private static final int FILA = 24;

    /**
     * This screen is reopened when the moderation screen is closed.
     */
    private final class_437 volver;

    /**
     * Both lists start empty and are replaced as a whole by each successful server response.
     */
    private List<Stickers.Sticker> pendientes = List.of();
    private List<Stickers.Sticker> aprobados = List.of();
    /** Qué pestaña hay abierta: false = por revisar, true = aprobados (retirar). */
    private boolean verAprobados = false;
    /**
     * elegido indexes the list of the open tab, and scroll is the index of the first visible row.
     */
    private int elegido = 0;
    private int scroll = 0;
    /**
     * A later setup of the same screen keeps the loaded data instead of asking the server again.
     */
    private boolean primera = true;

    /**
     * cargando is true while a list request is pending, enviando while a decision is pending, and
     * rechazando while the reason step is open.
     */
    private boolean cargando = false;
    private boolean enviando = false;
    private boolean rechazando = false;
    /**
     * These two messages feed the status line, and error takes precedence over hecho.
     */
    private String error = null;
    private String hecho = null;

    private class_342 motivo;
    private class_4185 aceptar, rechazar, confirmar, cancelar, recargar;

    // Layout (se recalcula cada vez que se monta la pantalla)
    private int px, py, pw, ph;
    /**
     * lx, ly, lw and lh are the list rectangle; dx and dw give the detail column's left edge and
     * width.
     */
    private int lx, ly, lw, lh;
    private int dx, dw;

    public PantallaRevisarStickers(class_437 volver) {
        super(class_2561.method_43470("Revisar stickers"));
        this.volver = volver;
    }

    @Override
    protected void method_25426() {
        this.field_22793 = Letra.fuente();

        // Example for a 300×200 window: pw=284, ph=184, px=py=8, lw=min(160,119)=119, lh=104,
        // dx=145, dw=139.
        pw = Math.min(this.field_22789 - 16, 400);
        ph = Math.min(this.field_22790 - 16, 260);
        px = (this.field_22789 - pw) / 2;
        py = (this.field_22790 - ph) / 2;

        lx = px + 8;
        ly = py + 46;              // bajo las pestañas
        lw = Math.min(160, (int) (pw * 0.42F));
        lh = ph - 46 - 34;
        dx = lx + lw + 10;
        dw = px + pw - 8 - dx;

        // The render method recomputes the same button row to place the status line.
        int by = py + ph - 28;
        int bw = (dw - 6) / 2;

        // Si la pantalla se vuelve a montar, se conserva lo ya escrito en el motivo.
        String antes = motivo != null ? motivo.method_1882() : "";
        // The field is rebuilt on every setup, so the text saved just above is copied into the new
        // instance.
        motivo = new class_342(this.field_22793, dx + 1, by - 24, dw - 2, 18, class_2561.method_43470("Motivo"));
        motivo.method_1880(240);
        motivo.method_47404(class_2561.method_43470("Motivo (lo verá su dueño)").method_27692(class_124.field_1063));
        motivo.method_1852(antes);
        method_37063(motivo);
        // Aceptar and Confirmar share one position, and so do Rechazar and Cancelar. The render
        // method shows only one pair at a time.
        aceptar = method_37063(BotonBD.crear(class_2561.method_43470("Aceptar"), b -> decidir("aprobado")).principal()
                .bounds(dx, by, bw, 20).build());
        rechazar = method_37063(BotonBD.crear(class_2561.method_43470("Rechazar"), b -> empezarRechazo())
                .bounds(dx + bw + 6, by, bw, 20).build());
        confirmar = method_37063(BotonBD.crear(class_2561.method_43470("Confirmar"), b -> decidir("rechazado")).principal()
                .bounds(dx, by, bw, 20).build());
        cancelar = method_37063(BotonBD.crear(class_2561.method_43470("Cancelar"), b -> cancelarRechazo())
                .bounds(dx + bw + 6, by, bw, 20).build());

        // Vuelve a pedir la lista al servidor.
        recargar = method_37063(BotonBD.crear(class_2561.method_43470("Recargar"), b -> cargar())
                .bounds(lx, by, lw, 20).build());

        if (primera) {
            primera = false;
            cargar();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ================================================================ datos

    private void cargar() {
        // Clearing the error here stops the empty-list text from being hidden while the new
        // request runs. The recargar button stays disabled while cargando is set.
        cargando = true;
        error = null;
        Stickers.revision(this::aplicar);
    }

    /**
     * Callback for both loading and decisions. On error it keeps the previous lists, so the screen
     * still shows stale data.
     */
    private void aplicar(Stickers.Revision r) {
        cargando = false;
        if (r.error() != null) {
            error = r.error();
            return;
        }
        error = null;
        this.pendientes = r.pendientes();
        this.aprobados = r.aprobados();
        // Example: with elegido 5 and a new list of 3, the selection becomes 2. With an empty
        // list, min gives -1 and max raises it to 0, and actual() then returns null.
        this.elegido = Math.max(0, Math.min(elegido, lista().size() - 1));
        limitarScroll();
    }

    private List<Stickers.Sticker> lista() {
        return verAprobados ? aprobados : pendientes;
    }

    private Stickers.Sticker actual() {
        List<Stickers.Sticker> l = lista();
        return elegido >= 0 && elegido < l.size() ? l.get(elegido) : null;
    }

    // ============================================================== decidir

    private void empezarRechazo() {
        // The reason step can only open when there is a selected sticker.
        if (actual() == null) {
            return;
        }
        rechazando = true;
        hecho = null;
        method_25395(motivo);
        motivo.method_25365(true);
    }

    private void cancelarRechazo() {
        // Also called when the selection or tab changes and after a successful decision, so an old
        // reason never carries over to another sticker.
        rechazando = false;
        motivo.method_1852("");
        motivo.method_25365(false);
    }

    private void decidir(String decision) {
        // This one path handles approving, rejecting and retiring; retiring is a "rechazado" sent
        // from the approved tab. The enviando check stops a second send before the first answer
        // arrives.
        Stickers.Sticker s = actual();
        if (s == null || enviando) {
            return;
        }
        String m = motivo.method_1882().trim();
        // Only rejections need a reason, and approvals send an empty one. The check is needed
        // because Enter calls this method directly, bypassing Confirmar's enabled state.
        if (decision.equals("rechazado") && m.isEmpty()) {
            error = "Escribe el motivo: se lo enseñamos a su dueño.";
            return;
        }
        enviando = true;
        error = null;
        // The tab is captured before the request so the success message matches where the decision
        // was made, even if the tab changes meanwhile.
        boolean retirar = verAprobados;
        Stickers.revisar(s.id(), decision, decision.equals("rechazado") ? m : "", r -> {
            enviando = false;
            if (r.error() != null) {
                // Si falla, el motivo se queda escrito para poder reintentar.
                error = r.error();
                return;
            }
            hecho = "«" + s.nombre() + "» de " + s.dueno() + (decision.equals("aprobado") ? " aceptado: ya sale en el juego."
                    : retirar ? " retirado del juego." : " rechazado.");
            // Closes the reason step before the new lists are applied. The sticker has usually
            // left the current list, and the selection moves to whatever is at the clamped index.
            cancelarRechazo();
            aplicar(r);
        });
    }

    // =========================================================== navegación

    private void limitarScroll() {
        // Example: lh=104 fits 4 rows, so 10 stickers allow scroll 0–6. With 2 stickers the upper
        // bound is negative, and the max raises it to 0.
        int visibles = Math.max(1, lh / FILA);
        scroll = Math.max(0, Math.min(scroll, lista().size() - visibles));
    }

    private void elegir(int i) {
        // Moving to a different row drops any half-written reason and old messages. Reselecting
        // the same row keeps them.
        if (i != elegido) {
            cancelarRechazo();
            hecho = null;
            error = null;
        }
        // After clamping, the scroll shifts just enough to keep the row visible. Example: 4
        // visible rows, scroll 0, select 5, and scroll becomes 2.
        elegido = Math.max(0, Math.min(i, lista().size() - 1));
        int visibles = Math.max(1, lh / FILA);
        if (elegido < scroll) {
            scroll = elegido;
        } else if (elegido >= scroll + visibles) {
            scroll = elegido - visibles + 1;
        }
        limitarScroll();
    }

    // ================================================================ input

    @Override
    public boolean method_25402(double mx, double my, int boton) {
        if (boton == 0) {
            // Las dos pestañas, con las mismas medidas que al pintarlas.
            int tx = lx;
            for (int t = 0; t < 2; t++) {
                String txt = textoPestana(t == 1);
                int tw = field_22793.method_1727(txt) + 12;
                if (mx >= tx && mx < tx + tw && my >= py + 26 && my < py + 42) {
                    // Clicking the tab that is already open consumes the click without resetting
                    // anything.
                    if (verAprobados != (t == 1)) {
                        verAprobados = t == 1;
                        elegido = 0;
                        scroll = 0;
                        cancelarRechazo();
                        hecho = null;
                        sonido();
                    }
                    return true;
                }
                tx += tw + 4;
            }
            if (mx >= lx && mx < lx + lw && my >= ly && my < ly + lh) {
                // Example: a click 50 px below the list top lands on row 50/24=2, plus scroll.
                // Clicks below the last sticker are consumed but ignored.
                int i = scroll + (int) ((my - ly) / (double) FILA);
                if (i < lista().size()) {
                    elegir(i);
                    sonido();
                }
                return true;
            }
        }
        return super.method_25402(mx, my, boton);
    }

    @Override
    public boolean method_25401(double mx, double my, double dxRueda, double dyRueda) {
        if (mx >= lx && mx < lx + lw && my >= ly && my < ly + lh) {
            // Each wheel notch scrolls one row, and only the sign of the wheel delta is used.
            scroll -= (int) Math.signum(dyRueda);
            limitarScroll();
            return true;
        }
        return super.method_25401(mx, my, dxRueda, dyRueda);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Enter confirma el rechazo (257 = Enter, 335 = Enter del teclado numérico).
        if (rechazando && (key == 257 || key == 335)) {
            decidir("rechazado");
            return true;
        }
        if (key == 256 && rechazando) {           // Esc cancela el rechazo (y NO la pantalla)
            cancelarRechazo();
            return true;
        }
        if (!rechazando && (key == 264 || key == 265)) {   // ↑ ↓ navegan la lista
            // elegir clamps the index, so pressing an arrow at either end of the list leaves the
            // selection unchanged.
            elegir(elegido + (key == 264 ? 1 : -1));
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    private void sonido() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
    }

    @Override
    public void method_25419() {
        // Stickers.recargar runs before control returns to the previous screen.
        Stickers.recargar();
        class_310.method_1551().method_1507(volver);
    }

    // ================================================================ pintar

    private String textoPestana(boolean aprob) {
        return aprob ? "Aprobados (" + aprobados.size() + ")"
                : "Por revisar (" + pendientes.size() + ")";
    }

    /**
     * For an ISO-style timestamp it takes characters 8–9 as the day, 5–6 as the month and 11–15 as
     * the time. Shorter strings are returned unchanged, and null becomes an empty string.
     */
    private static String fecha(String f) {
        return (f == null || f.length() < 16) ? (f == null ? "" : f) : f.substring(8, 10) + "/" + f.substring(5, 7) + " a las " + f.substring(11, 16);
    }

    /** Fondo de cuadros para que se note la transparencia del sticker. */
    private void cuadros(class_332 g, int x, int y, int lado) {
        // Each cell is at least 4 px. Example: a side of 20 gives 5×5 cells of 4 px, and 96 gives
        // cells of 12 px. Math.min trims the last cells so they stay inside the square.
        int paso = Math.max(4, lado / 8);
        for (int yy = 0; yy < lado; yy += paso) {
            for (int xx = 0; xx < lado; xx += paso) {
                g.method_25294(x + xx, y + yy, x + Math.min(lado, xx + paso), y + Math.min(lado, yy + paso),
                        ((xx + yy) / paso) % 2 == 0 ? 0xFF1B1B1B : 0xFF141414);
            }
        }
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {
        // sin desenfoque; el velo se pinta a mano en method_25394()
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // The veil covers the whole window first, and the panel is painted on top of it.
        g.method_25294(0, 0, this.field_22789, this.field_22790, Tema.VELO);
        Pintor.panel(g, px, py, pw, ph, Tema.FONDO, Tema.LINEA_2);
        Pintor.esquinas(g, px - 1, py - 1, pw + 2, ph + 2, 8, Tema.ROJO);

        Pintor.rect(g, px + 1, py + 1, pw - 2, 21, Tema.PANEL);
        Pintor.rect(g, px + 1, py + 1, 3, 21, Tema.ROJO);
        g.method_51439(this.field_22793,
                class_2561.method_43470("REVISAR STICKERS").method_27692(class_124.field_1067),
                px + 10, py + 8, Tema.TEXTO, false);
        Pintor.textoDerecha(g, this.field_22793, cargando ? "Cargando…" : "staff", px + pw - 10, py + 8, Tema.TEXTO_3);

        // Pestañas
        int tx = lx;
        for (int t = 0; t < 2; t++) {
            boolean activa = verAprobados == (t == 1);
            String txt = textoPestana(t == 1);
            int tw = field_22793.method_1727(txt) + 12;
            boolean encima = mx >= tx && mx < tx + tw && my >= py + 26 && my < py + 42;
            Pintor.rect(g, tx, py + 26, tw, 16, activa ? Tema.PANEL_2 : (encima ? Tema.PANEL : Tema.FONDO));
            if (activa) {
                Pintor.rect(g, tx, py + 40, tw, 2, Tema.AMARILLO);
            }
            g.method_51433(this.field_22793, txt, tx + 6, py + 30, activa ? Tema.TEXTO : Tema.TEXTO_3, false);
            tx += tw + 4;
        }

        // Lista
        Pintor.panel(g, lx - 1, ly - 1, lw + 2, lh + 2, Tema.RANURA, Tema.LINEA);
        List<Stickers.Sticker> l = lista();
        if (l.isEmpty()) {
            // If a load failed and no data exists, the list area stays blank so the error appears
            // only once, in the status line.
            String vacio = cargando ? "Cargando…"
                    : (error != null && pendientes.isEmpty() && aprobados.isEmpty()) ? ""
                    : (verAprobados ? "Aún no hay stickers aprobados."
                    : "No hay stickers esperando revisión.");
            List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(vacio), lw - 12);
            for (int i = 0; i < ls.size(); i++) {
                g.method_51430(this.field_22793, ls.get(i), lx + 6, ly + 8 + i * 10, Tema.TEXTO_3, false);
            }
        } else {
            // Drawing is clipped to the list rectangle. One extra row is drawn so a partly visible
            // row at the bottom still shows.
            g.method_44379(lx, ly, lx + lw, ly + lh);
            int visibles = lh / FILA + 1;
            for (int i = scroll; i < Math.min(l.size(), scroll + visibles); i++) {
                Stickers.Sticker s = l.get(i);
                int ry = ly + (i - scroll) * FILA;
                // The check against ly + lh stops the clipped part of the last row from showing a
                // hover highlight.
                boolean encima = mx >= lx && mx < lx + lw && my >= ry && my < ry + FILA && my < ly + lh;
                if (i == elegido) {
                    Pintor.rect(g, lx, ry, lw, FILA, Tema.ROJO_TINTE);
                    Pintor.rect(g, lx, ry, 2, FILA, Tema.ROJO);
                } else if (encima) {
                    Pintor.rect(g, lx, ry, lw, FILA, Tema.PANEL);
                }
                cuadros(g, lx + 4, ry + 2, 20);
                Stickers.dibujarEnCuadrado(g, s, lx + 4, ry + 2, 20);
                Pintor.texto(g, this.field_22793, Pintor.recortar(field_22793, s.nombre(), lw - 34), lx + 29, ry + 3,
                        i == elegido ? Tema.TEXTO : Tema.TEXTO_2);
                Pintor.texto(g, this.field_22793, Pintor.recortar(field_22793, s.dueno(), lw - 34), lx + 29, ry + 13,
                        Tema.TEXTO_3);
            }
            g.method_44380();

            // Example: lh=104 with 10 stickers gives total 240 and a thumb of max(10,
            // 10816/240)=45 px. At scroll 6 of 6, the thumb sits 59 px down, at the bottom.
            if (l.size() > lh / FILA) {
                int total = l.size() * FILA;
                int alto = Math.max(10, lh * lh / total);
                int y = ly + (lh - alto) * scroll / Math.max(1, l.size() - lh / FILA);
                Pintor.rect(g, lx + lw - 2, Math.min(ly + lh - alto, y), 2, alto, Tema.LINEA_2);
            }
        }

        // ---- Detalle del sticker elegido, a la derecha de la lista.
        Stickers.Sticker s = actual();
        int by = py + ph - 28;
        // While the reason field is open it sits 24 px above the buttons, so the status line moves
        // up 24 px as well.
        int estadoY = by - (rechazando ? 38 : 14);
        if (s != null) {
            // Lado del preview: entre 32 y 96 px, limitado por el ancho y por la línea de estado.
            int lado = Math.max(32, Math.min(Math.min(96, dw - 4), estadoY - ly - 52));
            int vx = dx + (dw - lado) / 2, vy = ly;
            cuadros(g, vx, vy, lado);
            Pintor.borde(g, vx - 1, vy - 1, lado + 2, lado + 2, Tema.LINEA_2);
            Stickers.dibujarEnCuadrado(g, s, vx, vy, lado);
            if (Stickers.sinImagen(s)) {
                Pintor.textoCentro(g, this.field_22793, "Sin imagen", vx + lado / 2, vy + lado / 2 - 4, Tema.TEXTO_3);
            }

            int ty = vy + lado + 6;
            g.method_51439(this.field_22793, class_2561.method_43470(Pintor.recortar(field_22793, s.nombre(), dw))
                    .method_27692(class_124.field_1067), dx, ty, Tema.TEXTO, false);
            Pintor.texto(g, this.field_22793,
                    Pintor.recortar(field_22793, "de " + s.dueno() + " · " + fecha(s.creado()), dw), dx, ty + 11,
                    Tema.TEXTO_2);
            String info = (s.animado() ? "GIF animado" : "Imagen") + " · "
                    + s.ancho() + " × " + s.alto() + " px";
            // The reviewer's name is shown only on the approved tab.
            if (verAprobados && !s.revisadoPor().isBlank()) {
                info += " · lo aprobó " + s.revisadoPor();
            }
            Pintor.texto(g, this.field_22793, Pintor.recortar(field_22793, info, dw), dx, ty + 22, Tema.TEXTO_3);
        } else if (!cargando && error == null) {
            String ayuda = verAprobados ? "Aquí salen los stickers ya aceptados, por si hay que retirar alguno del juego."
                    : "Cuando alguien suba un sticker saldrá aquí para aceptarlo o rechazarlo. Te avisamos en el chat.";
            List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(ayuda), dw);
            for (int i = 0; i < ls.size(); i++) {
                g.method_51430(this.field_22793, ls.get(i), dx, ly + 8 + i * 10, Tema.TEXTO_3, false);
            }
        }

        // Estado / error justo sobre los botones
        String linea = enviando ? "Guardando…"
                : (error != null ? error : (hecho != null ? hecho : (rechazando
                ? (verAprobados ? "¿Por qué lo retiras? Lo verá su dueño." : "¿Por qué lo rechazas? Lo verá su dueño.") : null)));
        if (linea != null) {
            List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(linea), dw);
            int color = error != null ? Tema.ROJO_VIVO : (enviando ? Tema.AMARILLO : (hecho != null ? 0xFF3DDC84 : Tema.TEXTO_2));
            // At most two wrapped lines are drawn, bottom-aligned on estadoY.
            for (int i = 0; i < Math.min(2, ls.size()); i++) {
                g.method_51430(this.field_22793, ls.get(i), dx, estadoY - (Math.min(2, ls.size()) - 1 - i) * 10, color, false);
            }
        }

        // Botones según la pestaña y el paso del rechazo.
        boolean hay = s != null && !cargando;
        aceptar.field_22764 = hay && !rechazando && !verAprobados;       // no se "re-aprueba"
        rechazar.field_22764 = hay && !rechazando;
        rechazar.method_25355(class_2561.method_43470(verAprobados ? "Retirar del juego" : "Rechazar"));
        if (verAprobados) {
            rechazar.method_46421(dx);
            rechazar.method_25358(dw);
        } else {
            int bw = (dw - 6) / 2;
            rechazar.method_46421(dx + bw + 6);
            rechazar.method_25358(bw);
        }
        confirmar.field_22764 = hay && rechazando;
        cancelar.field_22764 = hay && rechazando;
        confirmar.method_25355(class_2561.method_43470(verAprobados ? "Retirar" : "Rechazar"));
        motivo.method_1862(hay && rechazando);
        aceptar.field_22763 = cancelar.field_22763 = rechazar.field_22763 = !enviando;
        // Confirmar stays disabled while the reason is blank, matching the check in decidir.
        confirmar.field_22763 = !enviando && !motivo.method_1882().isBlank();
        recargar.field_22763 = !cargando && !enviando;

        // The widgets are drawn last, on top of the hand-painted panel.
        super.method_25394(g, mx, my, delta);
    }
}
