package net.meltevia.chat.screen;

import java.nio.file.Path;
import java.util.function.Predicate;

import net.meltevia.chat.Fotos;
import net.meltevia.chat.FotosLibro;
import net.meltevia.chat.PresenceService;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Marco;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/**
 * Una foto en su recuadro, con el texto que la acompaña debajo. Dos modos
 * por la misma pantalla:
 *
 *  · Recién capturada ({@link #enviar}): se comprime y aparece como
 *    miniatura; con el campo de texto (opcional) y «Enviar» se manda, o con
 *    «Hacer cuadro» se guarda en el libro y pluma de la mano.
 *  · Ya recibida ({@link #ver}): «Guardar en capturas» la copia a la
 *    carpeta screenshots; la propia se puede borrar.
 *
 * «Cancelar» o Esc sin enviar suelta la miniatura.
 */
public class PantallaFoto extends class_437 {

    private final class_437 volver;
    /** Código de la ya recibida, o null si está recién capturada. */
    private final String codigo;

    private Fotos.Captura captura;
    private class_2960 previa;
    private boolean comprimiendo;
    private boolean enviando = false;
    private boolean borrando = false;
    /** Para borrar se pide confirmar con un segundo toque. */
    private boolean confirmarBorrar = false;
    private String error = null;
    private String aviso = null;

    private class_342 texto;
    private int wx, wy, ww, wh;
    private boolean conFoto = false;

    private PantallaFoto(class_437 volver, String codigo) {
        super(class_2561.method_43470(codigo == null ? "Tu foto" : "Foto del clan"));
        this.volver = volver;
        this.codigo = codigo;
        // Only a fresh capture waits for compression; lista() turns it off.
        this.comprimiendo = codigo == null;
    }

    /** El visor recién entregó la captura. */
    public static PantallaFoto enviar(class_437 volver) {
        return new PantallaFoto(volver, null);
    }

    /** Ver una ya recibida por el chat ([código]). */
    public static PantallaFoto ver(class_437 volver, String codigo) {
        return new PantallaFoto(volver, codigo);
    }

    /** La captura llegó comprimida y en miniatura. */
    public void lista(Fotos.Captura c) {
        this.comprimiendo = false;
        if (c == null) {
            this.error = "No se pudo comprimir la foto. Prueba otra vez.";
            return;
        }
        this.captura = c;
        this.previa = Fotos.texturaPrevia(c);
        // This rebuilds the widgets so the buttons pick up the new captura; every state change
        // below rebuilds the same way.
        this.method_41843();
    }

    @Override
    protected void method_25426() {
        this.field_22793 = Letra.fuente();
        // The window is capped at 480 × 320 and keeps at least 8 px of margin. For example, a 427
        // px wide screen gives ww 411 and wx 8.
        this.ww = Math.min(this.field_22789 - 16, 480);
        this.wh = Math.min(this.field_22790 - 16, 320);
        this.wx = (this.field_22789 - this.ww) / 2;
        this.wy = (this.field_22790 - this.wh) / 2;

        // The row of buttons, 20 px tall, sits 8 px above the bottom edge.
        int by = this.wy + this.wh - 8 - 20;
        if (this.codigo == null) {
            // El texto que acompaña a la foto; con lo que ya hubiera escrito
            // si la ventana se redimensionó.
            String antes = this.texto != null ? this.texto.method_1882() : "";
            this.texto = new class_342(this.field_22793, this.wx + 14, by - 22, this.ww - 28, 16,
                    class_2561.method_43470("Texto"));
            this.texto.method_1880(180);
            this.texto.method_1858(false); // el marco lo pintamos nosotros
            this.texto.method_47404(class_2561.method_43470("Escribe algo para acompañarla (opcional)")
                    .method_27692(class_124.field_1063));
            this.texto.method_1852(antes);
            this.method_37063(this.texto);
            this.method_48265(this.texto);

            // «Hacer cuadro» solo se puede con un libro y pluma en la mano.
            int bw = (this.ww - 24 - 18) / 4;
            boolean puedoEnviar = this.captura != null && !this.enviando;
            this.method_37063(new Boton(this.wx + 12, by, bw, 20,
                    "Enviar " + destino(), true, b -> enviar()))
                    .field_22763 = puedoEnviar;
            Boton cuadro = this.method_37063(new Boton(this.wx + 12 + bw + 6, by, bw, 20,
                    "Hacer cuadro", false, b -> aCuadro()));
            // Whether a book is in hand is checked only when the widgets are built; that is why
            // the tooltip suggests retaking the photo or pressing «Otra vez».
            cuadro.field_22763 = puedoEnviar && FotosLibro.libroEnLaMano();
            cuadro.method_47400(class_7919.method_47407(class_2561.method_43470(FotosLibro.libroEnLaMano()
                    ? "Guarda la foto como cuadro (con más calidad: hasta 150 KB y 1280 px) y su "
                            + "código en el libro y pluma que llevas en la mano. Ponlo en un marco: si "
                            + "haces una pared de marcos vacíos alrededor, la foto la ocupa entera. "
                            + "No se borra sola (caben 100 cuadros del clan)."
                    : "Para hacer un cuadro, ponte un libro y pluma en la mano (en la ranura "
                            + "elegida) y vuelve a sacar la foto o pulsa Otra vez.")));
            this.method_37063(new Boton(this.wx + 12 + (bw + 6) * 2, by, bw, 20,
                    "Otra vez", false, b -> otraVez()))
                    .field_22763 = !this.enviando;
            this.method_37063(new Boton(this.wx + 12 + (bw + 6) * 3, by, bw, 20,
                    "Cancelar", false, b -> this.method_25419()))
                    .field_22763 = !this.enviando;
        } else {
            // f is null until the received photo arrives. «Guardar» stays disabled until the
            // rebuild in method_25393 enables it.
            Fotos.Foto f = Fotos.foto(this.codigo);
            // Borrar solo la propia: en las ajenas no aparece.
            boolean borrar = f != null && f.puedoBorrar();
            int n = borrar ? 3 : 2;
            // n buttons with 6 px gaps. For example, ww 480 and n 3 give (480 − 24 − 12) / 3 =
            // 148.
            int bw = (this.ww - 24 - 6 * (n - 1)) / n;
            int bx = this.wx + 12;
            this.method_37063(new Boton(bx, by, bw, 20,
                    "Guardar en capturas", false, b -> guardar()))
                    .field_22763 = f != null;
            bx += bw + 6;
            if (borrar) {
                this.method_37063(new Boton(bx, by, bw, 20,
                        this.confirmarBorrar ? "¿Borrar? Pulsa otra vez" : "Borrar",
                        this.confirmarBorrar, b -> borrar()))
                        .field_22763 = !this.borrando;
                bx += bw + 6;
            }
            this.method_37063(new Boton(bx, by, bw, 20,
                    "Cerrar", false, b -> this.method_25419()));
        }
    }

    @Override
    public boolean method_25421() {
        return false; // no pausa el juego
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // La recibida puede no haber llegado aún: se pinta en cuanto llega,
        // sin reabrir la pantalla.
        if (this.codigo != null && !this.conFoto && Fotos.foto(this.codigo) != null) {
            this.conFoto = true;
            this.method_41843();
        }
    }

    private void enviar() {
        // This guards against a second send from Enter and a click together.
        if (this.captura == null || this.enviando) return;
        this.enviando = true;
        this.error = null;
        this.method_41843();

        // A dónde va: si se saca desde un chat que admite fotos, se publica
        // allí; si no, va al clan.
        Predicate<String> aHilo =
                this.volver instanceof ChatWindowScreen cw && cw.permiteFotosAqui()
                        ? cw::mandarTexto
                        : PresenceService::sendExternalChatMessage;
        Fotos.mandar(this.captura, this.previa, this.texto.method_1882(), aHilo, problema -> {
                    this.enviando = false;
                    if (problema == null) {
                        // After a successful send this screen no longer frees the preview texture,
                        // because soltarPrevia finds it null.
                        this.previa = null;
                        class_310.method_1551().method_1507(this.volver); // de vuelta al chat, enviado
                    } else {
                        this.error = problema;
                        this.method_41843();
                    }
                });
    }

    /**
     * «Hacer cuadro»: guarda la foto como cuadro y su código en el libro y
     * pluma que lleva en la mano.
     */
    private void aCuadro() {
        if (this.captura == null || this.enviando) return;
        this.enviando = true;
        this.error = null;
        this.method_41843();
        Fotos.hacerCuadro(this.captura, this.previa, this.texto.method_1882(),
                problema -> {
                    this.enviando = false;
                    if (problema == null) {
                        this.previa = null;
                        // A null screen closes every screen and returns to the game, not to the
                        // chat.
                        class_310.method_1551().method_1507(null); // de vuelta al juego
                    } else {
                        this.error = problema;
                        this.method_41843();
                    }
                });
    }

    /** A dónde va la foto: el destino del chat si admite fotos, o el clan. */
    private String destino() {
        // This condition must match the one in enviar(); otherwise the button names one
        // destination while the photo goes to another.
        return this.volver instanceof ChatWindowScreen cw && cw.permiteFotosAqui()
                ? cw.destinoFotos() : "al clan";
    }

    /** Tirar esta y sacar otra sin volver al chat: el visor se reabre. */
    private void otraVez() {
        // This skips method_25419, so the preview is freed here before the viewer reopens.
        this.soltarPrevia();
        Fotos.visor(this.volver);
    }

    private void guardar() {
        Fotos.Foto f = Fotos.foto(this.codigo);
        if (f == null) return;
        try {
            Path destino = Fotos.guardarEnCapturas(f);
            this.aviso = "Guardada en la carpeta screenshots: " + destino.getFileName();
            this.error = null;
        } catch (Exception e) {
            this.error = "No se pudo guardar: " + e.getMessage();
        }
    }

    private void borrar() {
        Fotos.Foto f = Fotos.foto(this.codigo);
        if (f == null || this.borrando) return;
        if (!this.confirmarBorrar) {
            // Primer toque pide confirmación (se pinta en el botón) y con un
            // segundo la tira de verdad.
            this.confirmarBorrar = true;
            this.method_41843();
            return;
        }
        this.borrando = true;
        this.method_41843();
        Fotos.borrar(f, problema -> {
            this.borrando = false;
            if (problema == null) {
                Mensajes.info("Foto borrada: ya no la verá nadie.");
                class_310.method_1551().method_1507(this.volver); // de vuelta al chat
            } else {
                // On failure the confirmation is reset, so the next tap asks again instead of
                // deleting straight away.
                this.confirmarBorrar = false;
                this.error = problema;
                this.method_41843();
            }
        });
    }

    private void soltarPrevia() {
        if (this.previa != null) {
            Fotos.soltarTextura(this.previa);
            this.previa = null; // para no soltarla dos veces
        }
    }

    @Override
    public void method_25419() {
        // Durante el envío no se puede cerrar (igual que los botones).
        if (this.enviando) return;
        this.soltarPrevia();
        class_310.method_1551().method_1507(this.volver);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Enter manda la foto al escribir el texto, como un chat cualquiera.
        if ((key == 257 || key == 335)
                && this.codigo == null && this.captura != null && !this.enviando) {
            this.enviar();
            return true;
        }
        return super.method_25404(key, scan, mods); // el campo se come las teclas
    }

    // Sin fondo propio: el velo se pinta en method_25394.
    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // El velo oscuro por encima de todo.
        g.method_25294(0, 0, this.field_22789, this.field_22790, Tema.VELO);
        Marco.ventana(g, this.wx, this.wy, this.ww, this.wh);

        Fotos.Foto f = this.codigo != null ? Fotos.foto(this.codigo) : null;
        String titulo = this.codigo == null ? "Tu foto"
                : f != null && !f.autor().isEmpty() ? "Foto de " + f.autor() : "Foto del clan";
        Marco.cabecera(g, this.field_22793, this.wx, this.wy, this.ww, 23, titulo);

        // Área de la foto: lo que sobra entre la cabecera, el texto y los botones.
        int by = this.wy + this.wh - 8 - 20;
        // When composing, the status line sits above the text field (38 px over the buttons). When
        // viewing, it sits right over them (14 px).
        int iy = this.codigo == null ? by - 38 : by - 14;
        int ax = this.wx + 10, ay = this.wy + 28;
        // The photo area takes what is left between the header (28 px) and 4 px above the status
        // line.
        int aw = this.ww - 20, ah = iy - 4 - ay;
        Marco.redondo(g, ax, ay, ax + aw, ay + ah, 0x66000000);

        // La miniatura encogida manteniendo su proporción.
        class_2960 tex = this.codigo == null ? this.previa : f != null ? f.textura() : null;
        // The 16 × 9 fallback keeps iw and ih nonzero, so escala never divides by zero while
        // nothing is loaded yet.
        int iw = this.codigo == null ? (this.captura != null ? this.captura.ancho() : 16)
                : f != null ? f.ancho() : 16;
        int ih = this.codigo == null ? (this.captura != null ? this.captura.alto() : 9)
                : f != null ? f.alto() : 9;
        // The image fits inside the area less 2 px per side. For example, with aw 460, ah 222 and
        // a 1280 × 720 image, escala = min(456/1280, 218/720) ≈ 0.3028, giving 388 × 218.
        float escala = Math.min((float) (aw - 4) / iw, (float) (ah - 4) / ih);
        // Each side is at least 1 px, so a tiny scale still draws something.
        int dw = Math.max(1, Math.round(iw * escala)), dh = Math.max(1, Math.round(ih * escala));
        int dx = ax + (aw - dw) / 2, dy = ay + (ah - dh) / 2;
        if (tex != null) {
            Marco.redondo(g, dx - 1, dy - 1, dx + dw + 1, dy + dh + 1, Marco.BORDE);
            // The whole texture (iw × ih) is drawn scaled into dw × dh.
            g.method_25293(tex, dx, dy, dw, dh, 0, 0, iw, ih, iw, ih);
        } else {
            String t = this.codigo == null ? (this.comprimiendo ? "Comprimiendo a 50 KB…" : "")
                    : Fotos.motivoSinFoto(this.codigo) != null ? Fotos.motivoSinFoto(this.codigo)
                    : "Cargando la foto…";
            Pintor.textoCentro(g, this.field_22793, t, ax + aw / 2, ay + ah / 2 - 4, Tema.TEXTO_3);
        }

        // La línea de debajo del área: el estado, o el aviso propio si lo hay;
        // y al redactar, el marco del campo.
        String info;
        if (this.codigo == null) {
            // Tamaño del JPG en KB y sus dimensiones.
            info = this.captura == null ? ""
                    : Math.max(1, (this.captura.jpg().length + 999) / 1000) + " KB · "
                    + this.captura.ancho() + " × " + this.captura.alto()
                    + " · enviada se borra a los 7 días · en un cuadro, no (y con más calidad)";
            int cx1 = this.texto.method_46426() - 5, cy1 = this.texto.method_46427() - 2;
            int cx2 = this.texto.method_46426() + this.texto.method_25368() + 5,
                    cy2 = this.texto.method_46427() + this.texto.method_25364() + 2;
            Marco.redondo(g, cx1, cy1, cx2, cy2, Marco.BORDE);
            Marco.redondo(g, cx1 + 1, cy1 + 1, cx2 - 1, cy2 - 1, 0xFF100D0C);
        } else {
            info = f == null ? ""
                    : (f.autor().isEmpty() ? "" : f.autor() + " · ") + Fotos.hace(f.creado())
                            + " · " + Fotos.caduca(f.caduca());
        }
        // Priority: sending, then deleting, then error, then the notice, then the info line.
        String linea = this.enviando ? "Subiendo la foto…"
                : this.borrando ? "Borrando…"
                : this.error != null ? this.error
                : this.aviso != null ? this.aviso : info;
        int color = this.error != null ? Tema.ROJO_VIVO
                : this.enviando || this.borrando ? Marco.ORO
                : this.aviso != null ? 0xFF7FD67F : Tema.TEXTO_3;
        g.method_51433(this.field_22793, Pintor.recortar(this.field_22793, linea, this.ww - 24),
                this.wx + 12, iy, color, false);

        // The widgets are drawn after the window so they appear on top of it; the corner mark is
        // drawn last.
        super.method_25394(g, mx, my, delta);
        Marco.marcaEsquina(g, this.field_22793, this.field_22789, this.field_22790,
                this.wx, this.wy, this.ww, this.wh);
    }

    /** Botón de estilo marco; el principal va relleno con el color del tema. */
    private static final class Boton extends class_4185 {
        private final boolean principal;

        Boton(int x, int y, int w, int h, String texto, boolean principal, class_4185.class_4241 alPulsar) {
            super(x, y, w, h, class_2561.method_43470(texto), alPulsar, class_4185.field_40754);
            this.principal = principal;
        }

        @Override
        protected void method_48579(class_332 g, int mx, int my, float delta) {
            // Hover only highlights enabled buttons.
            boolean encima = this.method_25367() && this.field_22763;
            int x = this.method_46426(), y = this.method_46427();
            int w = this.method_25368(), h = this.method_25364();
            int color;
            if (this.principal && this.field_22763) {
                int base = encima ? Tema.ROJO_VIVO : Tema.principal(-3662306);
                Marco.redondo(g, x, y, x + w, y + h, base);
                color = Tema.sobre(base);
            } else {
                Marco.redondo(g, x, y, x + w, y + h, encima ? Marco.ORO : Marco.BORDE);
                Marco.redondo(g, x + 1, y + 1, x + w - 1, y + h - 1,
                        encima ? Marco.PESTANA_ENCIMA : -872415232);
                color = !this.field_22763 ? Tema.TEXTO_3
                        : encima ? Marco.ORO : Tema.TEXTO_2;
            }
            class_327 font = Letra.fuente();
            // The label is trimmed to leave 3 px on each side.
            String t = Pintor.recortar(font, this.method_25369().getString(), w - 6);
            // The label is centred on an 8 px line height. For example, h 20 gives y + 6.
            g.method_51433(font, t, x + (w - font.method_1727(t)) / 2, y + (h - 8) / 2, color, false);
        }
    }
}
