package net.meltevia.farmers.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.meltevia.farmers.Config;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * Apartado de colores y letra del mod: los temas ya listos, un selector a tu gusto para cada tono
 * y la elección de la letra.
 */
public class PantallaColores extends class_437 {

    private static final int CAB_H = 28;
    private static final int PIE_H = 15;

    private final List<Zona> zonas = new ArrayList<>();

    private int rx, ry, rw, rh;   // caja del modal en píxeles reales
    private int wx, wy, ww, wh;   // la misma caja pasada a medidas del plano
    private float escalaColocada;
    private boolean ratonPulsado;

    private Tema.Tono editando = Tema.Tono.PRINCIPAL;
    private float hue;            // 0..1
    private float sat;            // 0..1
    private float bri;            // 0..1, se acota al rango de brillo del tono al mostrarlo
    private int leido;            // el color del tono que la pantalla tiene dibujado

    // Arrastres del cuadro de color y de la barra de tono.
    private enum Arrastre { NADA, CUADRO, BARRA }
    private Arrastre arrastre = Arrastre.NADA;

    // Dónde quedó cada trozo del selector en el último dibujo (para acertar bien con el ratón).
    private int cuadroX, cuadroY, cuadroW, cuadroH;
    private int barraX, barraY, barraW, barraH;

    // El apartado abierto (colores o letra). Es estático: se recuerda mientras el juego siga abierto.
    private static boolean verLetra;

    // La letra bajo el ratón: la vista previa se escribe con ella sin cambiar la elegida.
    private Letra.Opcion letraEncima;

    // Lo escrito a mano en el código #RRGGBB mientras se teclea (sin la almohadilla).
    private String hex = "";
    private boolean hexFoco;

    // Un aviso que se borra solo al poco.
    private String nota;
    private long notaHasta;

    /** Zona pulsable del último dibujo, con lo que hace al clicarla. */
    private record Zona(int x, int y, int w, int h, Runnable accion) {
        boolean dentro(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    public PantallaColores() {
        super(class_2561.method_43470("MelteVia · Colores"));
        leerEditando();
    }

    /** Coloca el marco a medidas del plano con el panel como esté ahora mismo. */
    private void colocarMarco() {
        int[] m = PestanasMod.marco(field_22789, field_22790);
        rx = m[0];
        ry = m[1];
        rw = m[2];
        rh = m[3];
        escalaColocada = Lienzo.escala();
        int[] v = Lienzo.interior(m);
        wx = v[0];
        wy = v[1];
        ww = v[2];
        wh = v[3];
    }

    @Override
    protected void method_25426() {
        // La pantalla se escribe con la letra elegida para el mod.
        field_22793 = Letra.fuente();
        colocarMarco();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Sin fondo del juego: el velo oscuro se pinta en el propio render. */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
    }

    /** Carga el color actual del tono que se está editando en el selector y en la casilla del código. */
    private void leerEditando() {
        int c = Tema.elegido(editando);
        float[] v = Tema.hsv(c);
        // A color with no saturation or no brightness has no meaningful hue, so the previous hue
        // is kept and the bar marker does not jump back to the top when a gray or black is loaded.
        if (v[1] > 0.001f && v[2] > 0.001f) {
            hue = v[0]; // el gris puro no tiene tono: se conserva el de antes
        }
        sat = v[1];
        bri = v[2];
        // The field holds only the six digits, so the leading character of Config.hex is dropped;
        // visto puts the '#' back when drawing.
        hex = Config.hex(c).substring(1);
        leido = c;
    }

    @Override
    public void method_25394(class_332 g, int realX, int realY, float delta) {
        // Si cambia el tamaño de la ventana o la escala del panel, el marco se vuelve a colocar.
        int[] m = PestanasMod.marco(field_22789, field_22790);
        // The frame is placed again when the window size, the frame from PestanasMod or the panel
        // scale changes; otherwise all plane coordinates would be stale.
        if (m[0] != rx || m[1] != ry || m[2] != rw || m[3] != rh || Lienzo.escala() != escalaColocada) {
            colocarMarco();
        }
        // Zones are rebuilt on every frame, so a click is always tested against what was last
        // drawn.
        zonas.clear();
        // Resync only while nothing is being edited: during a drag or while typing a code,
        // rereading the stored color would overwrite the hue, the cursor or the unfinished digits
        // under the user's hands.
        if (Tema.elegido(editando) != leido && arrastre == Arrastre.NADA && !hexFoco) {
            leerEditando(); // el color cambió por otro lado: el selector sigue el cambio
        }

        // Un solo velo que lo cubre todo.
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);

        Marco.ventana(g, rx, ry, rw, rh);

        int finPestanas = Marco.pestanas(g, field_22793, rx, ry, rw,
                new String[] {"Colores", "Letra"}, new String[] {"Colores", "Letra"},
                new int[2], verLetra ? 1 : 0, realX, realY);
        PestanasMod.dibujar(g, field_22793, rx, ry, rw, finPestanas, PestanasMod.Cual.COLORES, realX, realY);

        // The pointer is moved into plane coordinates and floored so hover tests use the same
        // whole pixels as the drawn boxes.
        int mx = (int) Math.floor(Lienzo.a(realX));
        int my = (int) Math.floor(Lienzo.a(realY));

        Lienzo.empezar(g);

        cabecera(g, mx, my);

        int bx = wx + 10;
        int by = wy + CAB_H + 8;
        int bw = ww - 20;
        // The body height is what remains after the header, the footer and 14 pixels of margins.
        int bh = wh - CAB_H - PIE_H - 14;
        // The left column takes about 46% of the width after the 12-pixel gap, never less than
        // 150. Example: bw 400 gives 388 * 46 / 100 = 178.
        int iw = Math.max(150, (bw - 12) * 46 / 100);
        if (verLetra) {
            letras(g, bx, by, iw, bh, mx, my);
            vistaLetra(g, bx + iw + 12, by, bw - iw - 12, bh);
        } else {
            temas(g, bx, by, iw, bh, mx, my);
            aTuGusto(g, bx + iw + 12, by, bw - iw - 12, bh, mx, my);
        }

        pie(g);

        Lienzo.terminar(g);

        // La marca de la esquina y el asa van por encima de todo, también del velo.
        Marco.marcaEsquina(g, field_22793, field_22789, field_22790, rx, ry, rw, rh);

        PestanasMod.dibujarAsa(g, field_22793, rx, ry, rw, rh, realX, realY);
        // Encima de todo: el cartel de ayuda se sale del marco.
        PestanasMod.textoAyuda(g, field_22793, realX, realY);
    }

    /** La cabecera del apartado: su título y los botones que agrandan o encogen todo el panel. */
    private void cabecera(class_332 g, int mx, int my) {
        Marco.cabecera(g, field_22793, wx, wy, ww, CAB_H + 1, verLetra ? "Letra del mod" : "Colores del mod");

        // Dos botones cuadrados: '+' agranda, '-' encoge.
        int s = 18, bxr = wx + ww - 4 - s - 2, byr = wy + (CAB_H - s) / 2;
        for (int paso : new int[] {1, -1}) {
            boolean puede = Lienzo.puedeCambiar(paso);
            // A button that cannot change the size never highlights; its zone still exists but
            // cambiarTamano then returns false and no sound plays.
            boolean encima = puede && sobre(mx, my, bxr, byr, s, s);
            Marco.redondo(g, bxr, byr, bxr + s, byr + s, encima ? Marco.ORO : Marco.BORDE);
            Marco.redondo(g, bxr + 1, byr + 1, bxr + s - 1, byr + s - 1,
                    encima ? Marco.PESTANA_ENCIMA : 0xCC000000);
            Pintor.iconoTamano(g, bxr + (s - 9) / 2, byr + (s - 7) / 2, paso > 0,
                    !puede ? Tema.TEXTO_3 : encima ? Marco.ORO : Tema.TEXTO_2);
            zonas.add(new Zona(bxr, byr, s, s, () -> {
                if (Lienzo.cambiarTamano(paso)) {
                    sonar();
                }
            }));
            // The '+' button sits furthest right; each following button moves left by its width
            // plus a 4-pixel gap.
            bxr -= s + 4;
        }
    }

    // ============================================================ Temas ==
    private void temas(class_332 g, int x, int y, int w, int h, int mx, int my) {
        etiqueta(g, "TEMAS LISTOS", x, y);
        int cy = y + 13;

        int cw = (w - 4) / 2;
        int ch = 22;
        Tema.Paleta actual = Tema.paletaActual();
        for (int i = 0; i < Tema.PALETAS.size(); i++) {
            Tema.Paleta p = Tema.PALETAS.get(i);
            int px = x + (i % 2) * (cw + 4);
            int py = cy + (i / 2) * (ch + 4);
            boolean sel = p == actual;
            boolean encima = sobre(mx, my, px, py, cw, ch);

            Pintor.rect(g, px, py, cw, ch, encima ? Tema.PANEL_3 : Tema.PANEL_2);
            Pintor.borde(g, px, py, cw, ch, sel ? Tema.ROJO : encima ? Tema.AMARILLO : Tema.LINEA);
            if (sel) {
                Pintor.rect(g, px, py, 2, ch, Tema.ROJO);
            }

            // La ventanita en miniatura con los colores del tema.
            int sx = px + 5, sy = py + 4;
            Pintor.rect(g, sx, sy, 20, 14, 0xFF000000);
            Pintor.rect(g, sx + 1, sy + 1, 18, 12, p.fondo());
            Pintor.rect(g, sx + 1, sy + 1, 6, 12, p.principal());
            Pintor.rect(g, sx + 8, sy + 3, 4, 8, p.secundario());
            Pintor.rect(g, sx + 13, sy + 4, 4, 2, p.texto());
            Pintor.rect(g, sx + 13, sy + 8, 3, 2, Tema.mezclar(p.texto(), p.fondo(), 0.45f));
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, p.nombre(), cw - 34),
                    px + 30, py + 7, sel ? Tema.TEXTO : Tema.TEXTO_2);

            // A theme is saved right away and reloaded into the selector, so the square shows the
            // new tone at once.
            zonas.add(new Zona(px, py, cw, ch, () -> {
                Tema.aplicar(p);
                Config.guardar();
                leerEditando();
                hexFoco = false;
                sonar();
            }));
        }

        // La muestra va justo debajo de la tabla, si cabe.
        int my2 = cy + ((Tema.PALETAS.size() + 1) / 2) * (ch + 4) + 6;
        // The sample is only drawn with at least 52 pixels left, and its height never goes beyond
        // 78.
        if (y + h - my2 >= 52) {
            muestra(g, x, my2, w, Math.min(78, y + h - my2));
        }
    }

    // ============================================================== Muestra ==
    /** Cómo se ven el título, los botones y el chat con la combinación de ahora mismo. */
    private void muestra(class_332 g, int x, int y, int w, int h) {
        etiqueta(g, "ASÍ SE VE", x, y);
        y += 12;
        h -= 12;

        Pintor.panel(g, x, y, w, h, Tema.FONDO, Tema.LINEA_2);
        Pintor.rect(g, x + 1, y + 1, w - 2, 13, Tema.PANEL);
        Pintor.rect(g, x + 1, y + 1, 2, 13, Tema.ROJO);

        class_2561 blood = class_2561.method_43470("BLOOD").method_27692(class_124.field_1067);
        g.method_51439(field_22793, blood, x + 7, y + 4, Tema.TEXTO, false);
        g.method_51439(field_22793, class_2561.method_43470("DATE").method_27692(class_124.field_1067),
                x + 7 + field_22793.method_27525(blood), y + 4, Tema.ROJO, false);

        int ty = y + 18;
        // The button row needs at least 36 pixels of the box height left after the label.
        if (h >= 36) {
            // Las dos cajas de botón con su color: fondo del color del botón y el texto encima.
            int bx = x + 6;
            String b1 = "COMPRAR";
            String b2 = "NUEVO";
            int w1 = field_22793.method_1727(b1) + 12;
            int w2 = field_22793.method_1727(b2) + 8;
            Pintor.rect(g, bx, ty, w1, 13, Tema.ROJO);
            Pintor.textoCentro(g, field_22793, b1, bx + w1 / 2, ty + 3, Tema.sobre(Tema.ROJO));
            bx += w1 + 4;
            Pintor.rect(g, bx, ty, w2, 13, Tema.AMARILLO);
            Pintor.textoCentro(g, field_22793, b2, bx + w2 / 2, ty + 3, Tema.sobre(Tema.AMARILLO, 0xFFFFFFFF));
            bx += w2 + 6;
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, "Texto · ", x + w - bx), bx, ty + 3, Tema.TEXTO);
            int tx2 = bx + field_22793.method_1727("Texto · ");
            Pintor.texto(g, field_22793, Pintor.recortar(field_22793, "suave", Math.max(0, x + w - 4 - tx2)), tx2, ty + 3, Tema.TEXTO_3);
            ty += 18;
        }

        if (y + h - ty >= 10) {
            String nombre = "Tú: ";
            g.method_51433(field_22793, nombre, x + 6, ty, Tema.secundario(0xFFF2C14E), false);
            g.method_51433(field_22793, Pintor.recortar(field_22793, "¿alguien para PvP?", w - 12 - field_22793.method_1727(nombre)),
                    x + 6 + field_22793.method_1727(nombre), ty, Tema.texto(0xFFEDE6DE), false);
        }
    }

    // ============================================================= A tu gusto ==
    /** La lista de tonos del mod y el selector de color para el tono que se está editando. */
    private void aTuGusto(class_332 g, int x, int y, int w, int h, int mx, int my) {
        etiqueta(g, "A TU GUSTO", x, y);

        Tema.Paleta actual = Tema.paletaActual();
        String tema = actual != null ? "Tema: " + actual.nombre() : "Tema: a tu gusto";
        Pintor.textoDerecha(g, field_22793, tema, x + w, y, Tema.TEXTO_3);
        int fila = y + 13;

        // La lista de todos los tonos del mod: salta entre uno y otro para ajustarlos.
        for (Tema.Tono t : Tema.Tono.values()) {
            boolean sel = t == editando;
            boolean encima = sobre(mx, my, x, fila, w, 18);
            Pintor.rect(g, x, fila, w, 18, sel ? Tema.PANEL_3 : encima ? Tema.PANEL_2 : Tema.PANEL);
            Pintor.borde(g, x, fila, w, 18, sel ? Tema.LINEA_2 : Tema.LINEA);
            if (sel) {
                Pintor.rect(g, x, fila, 2, 18, Tema.AMARILLO);
            }
            int c = Tema.elegido(t);
            Pintor.rect(g, x + 6, fila + 3, 12, 12, 0xFF000000);
            Pintor.rect(g, x + 7, fila + 4, 10, 10, c);
            Pintor.texto(g, field_22793, t.nombre, x + 24, fila + 5, sel ? Tema.TEXTO : Tema.TEXTO_2);
            String codigo = Config.hex(c);
            Pintor.textoDerecha(g, field_22793, codigo, x + w - 6, fila + 5,
                    c == t.porDefecto ? Tema.TEXTO_3 : Tema.TEXTO_2);
            zonas.add(new Zona(x, fila, w, 18, () -> {
                // Clicking the tone already being edited does nothing, so a typed code is not
                // lost.
                if (editando != t) {
                    editando = t;
                    leerEditando();
                    hexFoco = false;
                    sonar();
                }
            }));
            fila += 20;
        }
        int py = fila + 4;

        // Cuadro de saturación y brillo + barra de tono + la casilla del código + el "como antes".
        int pieH = 18;
        // The square and the bar are between 24 and 76 pixels tall, leaving room for the code row
        // below.
        int ph = Math.max(24, Math.min(76, y + h - py - pieH - 6));
        barraW = 10;
        cuadroX = x;
        cuadroY = py;
        cuadroW = w - barraW - 6;
        cuadroH = ph;
        barraX = x + w - barraW;
        barraY = py;
        barraH = ph;
        Pintor.borde(g, cuadroX - 1, cuadroY - 1, cuadroW + 2, cuadroH + 2, Tema.LINEA_2);

        // El cuadro no recorre todos los brillos: va del máximo al mínimo que admite el tono.
        float vMax = editando.brilloMax;
        float vMin = editando.brilloMin;
        for (int i = 0; i < cuadroW; i++) {
            // A one-pixel-wide square would divide by zero, so its only column uses saturation 0.
            float s = cuadroW <= 1 ? 0f : (float) i / (cuadroW - 1);
            g.method_25296(cuadroX + i, cuadroY, cuadroX + i + 1, cuadroY + cuadroH,
                    0xFF000000 | Tema.rgb(hue, s, vMax), 0xFF000000 | Tema.rgb(hue, s, vMin));
        }
        int kx = cuadroX + Math.round(sat * (cuadroW - 1));
        // Brightness is clamped into [brilloMin, brilloMax] and mapped with brilloMax at the top;
        // the divisor never drops below 0.001, which guards a tone whose two limits are equal.
        // Example: max 1.0, min 0.2, bri 0.6, height 76 gives (1.0 - 0.6) / 0.8 * 75 = 37.5,
        // rounded to 38.
        int ky = cuadroY + Math.round((vMax - Math.max(vMin, Math.min(vMax, bri))) / Math.max(0.001f, vMax - vMin) * (cuadroH - 1));
        Pintor.borde(g, kx - 3, ky - 3, 7, 7, 0xFF000000);
        Pintor.borde(g, kx - 2, ky - 2, 5, 5, 0xFFFFFFFF);

        Pintor.borde(g, barraX - 1, barraY - 1, barraW + 2, barraH + 2, Tema.LINEA_2);
        for (int j = 0; j < barraH; j++) {
            float hh = barraH <= 1 ? 0f : (float) j / (barraH - 1);
            Pintor.rect(g, barraX, barraY + j, barraW, 1, 0xFF000000 | Tema.rgb(hh, 1f, 1f));
        }
        int hy = barraY + Math.round(hue * (barraH - 1));
        Pintor.rect(g, barraX - 2, hy - 1, barraW + 4, 3, 0xFF000000);
        Pintor.rect(g, barraX - 1, hy, barraW + 2, 1, 0xFFFFFFFF);

        int fy = py + ph + 6;
        // La casilla del código: hasta 6 cifras, con un cursor que parpadea mientras tiene el foco.
        int fw = field_22793.method_1727("#DDDDDD") + 14;
        boolean encimaHex = sobre(mx, my, x, fy, fw, pieH);
        Pintor.rect(g, x, fy, fw, pieH, Tema.RANURA);
        Pintor.borde(g, x, fy, fw, pieH, hexFoco ? Tema.AMARILLO : encimaHex ? Tema.LINEA_2 : Tema.LINEA);
        // The cursor switches every 500 units of the clock that aviso uses, showing on even
        // periods and hiding on odd ones.
        boolean cursor = hexFoco && class_156.method_658() / 500L % 2L == 0L;
        String visto = "#" + hex.toUpperCase(Locale.ROOT);
        Pintor.texto(g, field_22793, visto, x + 6, fy + 5, hexFoco ? Tema.TEXTO : Tema.TEXTO_2);
        if (cursor) {
            Pintor.rect(g, x + 6 + field_22793.method_1727(visto) + 1, fy + 4, 1, 9, Tema.AMARILLO);
        }
        // Taking focus empties the field so typing starts from scratch; the previous code comes
        // back through leerEditando if the user leaves without Enter.
        zonas.add(new Zona(x, fy, fw, pieH, () -> {
            hexFoco = true;
            hex = "";
        }));

        // Como antes: vuelve al tema MelteVia de siempre.
        String reset = "COMO ANTES";
        int rw2 = field_22793.method_1727(reset) + 14;
        int rxb = x + w - rw2;
        boolean encimaR = sobre(mx, my, rxb, fy, rw2, pieH);
        Pintor.rect(g, rxb, fy, rw2, pieH, Tema.fondo(encimaR ? 0xFF242424 : 0xFF1A1A1A));
        Pintor.borde(g, rxb, fy, rw2, pieH, encimaR ? Tema.AMARILLO : Tema.LINEA_2);
        Pintor.textoCentro(g, field_22793, reset, rxb + rw2 / 2, fy + 5, encimaR ? Tema.AMARILLO : Tema.TEXTO_2);
        zonas.add(new Zona(rxb, fy, rw2, pieH, () -> {
            // The first entry in PALETAS is the one announced as the usual MelteVia theme, so it
            // has to stay first.
            Tema.aplicar(Tema.PALETAS.get(0));
            Config.guardar();
            leerEditando();
            hexFoco = false;
            aviso("Vuelve a ser el tema MelteVia de siempre.");
            sonar();
        }));

        // Sobrante entre la casilla y "como antes": el aviso o la pista de lo que haces.
        int ax = x + fw + 8;
        int aw = rxb - 8 - ax;
        // The notice or hint is only shown when more than 30 pixels are free, with at most two
        // lines; a single line is moved down 5 pixels to be centered in the row.
        if (aw > 30) {
            boolean hayNota = nota != null && class_156.method_658() < notaHasta;
            String t = hayNota ? nota : hexFoco ? "Escribe 6 cifras y pulsa Enter" : editando.ayuda;
            List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(t), aw);
            int ly = fy + (ls.size() > 1 ? 0 : 5);
            for (int i = 0; i < Math.min(2, ls.size()); i++) {
                g.method_51430(field_22793, ls.get(i), ax, ly + i * 9, hayNota ? Tema.AMARILLO : Tema.TEXTO_3, false);
            }
        }
    }

    // ==================================================================== Letra ==
    /**
     * La lista de letras del mod. Al pasar el ratón por encima de una, la vista previa se escribe
     * con ella sin elegirla; al clicar, todo el mod cambia de letra.
     */
    private void letras(class_332 g, int x, int y, int w, int h, int mx, int my) {
        etiqueta(g, "ELIGE LA LETRA", x, y);
        int cy = y + 13;

        int cw = (w - 4) / 2;
        int ch = 28;
        Letra.Opcion[] ops = Letra.Opcion.values();
        // Cleared on every frame so the preview goes back to the chosen font as soon as the
        // pointer leaves the list.
        letraEncima = null;
        for (int i = 0; i < ops.length; i++) {
            Letra.Opcion o = ops[i];
            int px = x + (i % 2) * (cw + 4);
            int py = cy + (i / 2) * (ch + 4);
            boolean sel = o == Letra.actual();
            boolean encima = sobre(mx, my, px, py, cw, ch);
            if (encima) {
                letraEncima = o;
            }

            Pintor.rect(g, px, py, cw, ch, encima ? Tema.PANEL_3 : Tema.PANEL_2);
            Pintor.borde(g, px, py, cw, ch, sel ? Tema.ROJO : encima ? Tema.AMARILLO : Tema.LINEA);
            if (sel) {
                Pintor.rect(g, px, py, 2, ch, Tema.ROJO);
                Pintor.iconoCheck(g, px + cw - 12, py + 4, Tema.ROJO);
            }

            // El nombre y, debajo, una descripción, cada uno escrito con su propia letra.
            class_327 f = Letra.fuente(o);
            // The selected option leaves 12 pixels for the check mark at its right.
            int tw = cw - 12 - (sel ? 12 : 0);
            Pintor.texto(g, f, Pintor.recortar(f, o.nombre, tw), px + 7, py + 5,
                    sel ? Tema.TEXTO : Tema.TEXTO_2);
            Pintor.texto(g, f, Pintor.recortar(f, o.descripcion, cw - 12), px + 7, py + 16, Tema.TEXTO_3);

            zonas.add(new Zona(px, py, cw, ch, () -> {
                if (Letra.actual() != o) {
                    Letra.elegir(o);
                    // The screen keeps its own copy of the font, so it has to be taken again for
                    // this screen to switch at once.
                    field_22793 = Letra.fuente();
                    aviso("Listo: todo el mod se escribe ahora con " + o.nombre + ".");
                    sonar();
                }
            }));
        }
        int filas = (ops.length + 1) / 2;
        int ny = cy + filas * (ch + 4) + 4;

        // Debajo de la lista, el aviso o una nota sobre las letras, hasta donde quepa.
        if (y + h - ny >= 20) {
            boolean hayNota = nota != null && class_156.method_658() < notaHasta;
            String t = hayNota
                    ? nota
                    : "Son letras de Google Fonts. Lo que una letra no tenga (★, ✔, ●…) sale con la de Minecraft.";
            List<class_5481> ls = field_22793.method_1728(class_2561.method_43470(t), w);
            // Only as many lines as whole 10-pixel rows fit in the remaining height are drawn.
            for (int i = 0; i < Math.min((y + h - ny) / 10, ls.size()); i++) {
                g.method_51430(field_22793, ls.get(i), x, ny + i * 10, hayNota ? Tema.AMARILLO : Tema.TEXTO_3, false);
            }
        }
    }

    /**
     * Una ventanita de ejemplo escrita con la letra bajo el ratón (o la elegida): título, un
     * encargo con su botón, una línea de chat y acentos.
     */
    private void vistaLetra(class_332 g, int x, int y, int w, int h) {
        Letra.Opcion o = letraEncima != null ? letraEncima : Letra.actual();
        boolean probando = o != Letra.actual();
        class_327 f = Letra.fuente(o);

        etiqueta(g, "ASÍ SE VE", x, y);
        Pintor.textoDerecha(g, field_22793, probando ? "Probando: " + o.nombre : o.nombre,
                x + w, y, probando ? Tema.AMARILLO : Tema.TEXTO_3);
        y += 13;
        h -= 13;

        Pintor.panel(g, x, y, w, h, Tema.FONDO, Tema.LINEA_2);
        Pintor.rect(g, x + 1, y + 1, w - 2, 15, Tema.PANEL);
        Pintor.rect(g, x + 1, y + 1, 2, 15, Tema.ROJO);

        class_2561 blood = class_2561.method_43470("BLOOD").method_27692(class_124.field_1067);
        class_2561 date = class_2561.method_43470("DATE").method_27692(class_124.field_1067);
        g.method_51439(f, blood, x + 8, y + 5, Tema.TEXTO, false);
        g.method_51439(f, date, x + 8 + f.method_27525(blood), y + 5, Tema.ROJO, false);
        int tx = x + 8 + f.method_27525(blood) + f.method_27525(date) + 8;
        Pintor.texto(g, f, Pintor.recortar(f, "TIENDA", Math.max(0, x + w - 6 - tx)), tx, y + 5, Tema.TEXTO_3);
        Pintor.rect(g, x + 1, y + 16, w - 2, 1, Tema.LINEA);

        // El contenido baja línea a línea mientras quepa en la ventanita.
        int cx = x + 8;
        int cw = w - 16;
        int ly = y + 23;
        int fin = y + h - 6;
        // Each block is drawn only if it ends before fin, so a short box cuts the sample off
        // cleanly instead of drawing past the frame.
        if (ly + 10 <= fin) {
            Pintor.texto(g, f, Pintor.recortar(f, "SE BUSCA AYUDA · RANGO A", cw), cx, ly, Tema.AMARILLO);
            ly += 12;
        }
        if (ly + 10 <= fin) {
            for (class_5481 l : f.method_1728(class_2561.method_43470(
                    "Necesito 3 stacks de diamante para el faro. ¿Quién me ayuda? Pago al terminar."), cw)) {
                if (ly + 10 > fin) {
                    break;
                }
                g.method_51430(f, l, cx, ly, Tema.TEXTO, false);
                ly += 10;
            }
            ly += 4;
        }
        // Un botón de ejemplo: texto y relleno, en el rojo del tema.
        if (ly + 14 <= fin) {
            String b = "ACEPTAR EL TRABAJO";
            int bw = Math.min(cw, f.method_1727(b) + 14);
            Pintor.rect(g, cx, ly, bw, 14, Tema.ROJO);
            Pintor.textoCentro(g, f, Pintor.recortar(f, b, bw - 6), cx + bw / 2, ly + 3, Tema.sobre(Tema.ROJO));
            String pago = "Recompensa: 120 Gotas";
            // The reward text appears only if it fits whole beside the button.
            if (cx + bw + 8 + f.method_1727(pago) <= cx + cw) {
                Pintor.texto(g, f, pago, cx + bw + 8, ly + 3, Tema.TEXTO_2);
            }
            ly += 20;
        }
        if (ly + 10 <= fin) {
            String nombre = "Ana: ";
            g.method_51433(f, nombre, cx, ly, Tema.secundario(0xFFF2C14E), false);
            g.method_51433(f, Pintor.recortar(f, "¡Ñandú shiny en la cueva! 1234567890",
                    cw - f.method_1727(nombre)), cx + f.method_1727(nombre), ly, Tema.texto(0xFFEDE6DE), false);
            ly += 12;
        }
        if (ly + 10 <= fin) {
            Pintor.texto(g, f, Pintor.recortar(f, "ÁÉÍÓÚ áéíóú ¿¡ «» +15 % · 3/4", cw), cx, ly, Tema.TEXTO_3);
        }
    }

    // ==================================================================== Pie ==
    private void pie(class_332 g) {
        int y = wy + wh - PIE_H;
        g.method_25294(wx + 3, y, wx + ww - 3, y + 1, Marco.DIVISOR);

        int ty = y + 4;
        String izq = verLetra
                ? "Se guarda sola y vale para todo el mod: ventanas, avisos del chat, Ranking, Farmermon, BloodDex y Tienda."
                : "Se guarda solo y vale para todo el mod: chat, avisos, Ranking, Farmermon, BloodDex y Tienda.";
        String der = "Esc cerrar";
        Pintor.textoDerecha(g, field_22793, der, wx + ww - 8, ty, Tema.TEXTO_3);
        // The left text is cut to leave room for the right-hand label plus 30 pixels.
        Pintor.texto(g, field_22793, Pintor.recortar(field_22793, izq, ww - 30 - field_22793.method_1727(der)),
                wx + 8, ty, Tema.TEXTO_3);
    }

    private void etiqueta(class_332 g, String t, int x, int y) {
        Pintor.rect(g, x, y + 2, 2, 5, Tema.ROJO);
        Pintor.texto(g, field_22793, t, x + 5, y, Tema.TEXTO_2);
    }

    /**
     * Ranges are half-open, the same as Zona.dentro, so two boxes that touch never both match one
     * pixel.
     */
    private static boolean sobre(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void sonar() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1f));
    }

    private void aviso(String t) {
        nota = t;
        // A notice stays visible until the clock passes notaHasta, 4000 units after it was set.
        notaHasta = class_156.method_658() + 4000L;
    }

    // ============================================================= Interacción ==

    /** Aplica el color que marcan el cuadro y la barra al tono que se está editando. */
    private void aplicarSelector() {
        // The alpha is forced to opaque.
        int c = 0xFF000000 | Tema.rgb(hue, sat, bri);
        Tema.aplicar(editando, c);
        // The stored color is read back rather than assuming c, since Tema.aplicar may adjust it;
        // keeping leido equal to what Tema holds stops the render check from rereading on every
        // frame.
        leido = Tema.elegido(editando);
        hex = Config.hex(leido).substring(1);
    }

    /** Sigue el arrastre del cuadro o de la barra. */
    private void arrastrar(double mx, double my) {
        if (arrastre == Arrastre.CUADRO) {
            // Dividing by at least 1 avoids a division by zero on a one-pixel square; the result
            // is clamped to 0..1 so dragging outside still gives the edge value.
            sat = (float) Math.max(0, Math.min(1, (mx - cuadroX) / Math.max(1, cuadroW - 1)));
            float f = (float) Math.max(0, Math.min(1, (my - cuadroY) / Math.max(1, cuadroH - 1)));
            // This is the inverse of the marker mapping in aTuGusto: the top row gives brilloMax,
            // the bottom row brilloMin, so bri never leaves the tone's range.
            bri = editando.brilloMax - f * (editando.brilloMax - editando.brilloMin);
            aplicarSelector();
        } else if (arrastre == Arrastre.BARRA) {
            // Hue is kept in 0..0.9999 and never reaches 1, even when the pointer goes past the
            // bottom of the bar.
            hue = (float) Math.max(0, Math.min(0.9999, (my - barraY) / Math.max(1, barraH - 1)));
            // Below 0.05 saturation every hue looks the same, so moving the bar on a gray jumps to
            // saturation 0.75 and lifts brightness to at least brilloMin + 0.20, never above
            // brilloMax.
            if (sat < 0.05f) {
                // El gris puro no tiene tono: al elegirlo se sube a un color vivo de primeras.
                sat = 0.75f;
                bri = Math.max(bri, Math.min(editando.brilloMax, editando.brilloMin + 0.20f));
            }
            aplicarSelector();
        }
    }

    /** Aplica el código #RRGGBB escrito a mano, avisando si no vale o si el tema lo ajustó. */
    private void aplicarHex() {
        // Exactly six digits are required; an empty or short code only shows a notice and keeps
        // focus so the user can finish typing.
        if (!hex.matches("[0-9A-Fa-f]{6}")) {
            aviso("El código tiene que tener 6 cifras: 0-9 y A-F (por ejemplo E32626).");
            return;
        }
        // Six hex digits are at most 0xFFFFFF, so parseInt cannot overflow; alpha is forced to
        // opaque.
        int pedido = 0xFF000000 | Integer.parseInt(hex, 16);
        Tema.aplicar(editando, pedido);
        Config.guardar();
        int puesto = Tema.elegido(editando);
        hexFoco = false;
        leerEditando();
        // Tema may replace the requested color with a readable one; comparing it with pedido is
        // the only way to tell the user it was adjusted.
        if (puesto != pedido) {
            aviso(editando == Tema.Tono.FONDO
                    ? "Ajustado: el fondo tiene que ser oscuro para que se lea todo."
                    : editando == Tema.Tono.TEXTO
                            ? "Ajustado: la letra tiene que ser clara para que se lea."
                            : "Ajustado: era demasiado oscuro para verse sobre el fondo.");
        }
        sonar();
    }

    @Override
    public boolean method_25402(double realX, double realY, int boton) {
        ratonPulsado = true;
        // The drag handle takes left clicks first; any other button is consumed without doing
        // anything.
        if (boton == 0 && PestanasMod.pulsarAsa(realX, realY)) {
            return true;
        }
        if (boton != 0) {
            return true;
        }

        // Las pestañas del mod: saltar a otra pantalla si no es esta.
        PestanasMod.Cual otra = PestanasMod.en(realX, realY);
        if (otra != null) {
            // A click on this screen's own tab is consumed but does nothing.
            if (otra != PestanasMod.Cual.COLORES) {
                PestanasMod.abrir(otra);
            }
            return true;
        }

        // Las dos solapitas de este panel: si cae sobre una, se cambia de apartado.
        int apartado = Marco.pestanaEn(realX, realY);
        if (apartado >= 0) {
            // The tab is switched only when it differs, so clicking the open tab plays no sound.
            if (verLetra != (apartado == 1)) {
                verLetra = apartado == 1;
                hexFoco = false;
                sonar();
            }
            return true;
        }

        double mx = Lienzo.a(realX);
        double my = Lienzo.a(realY);
        // Los trozos del selector se miran antes que las zonas normales.
        if (!verLetra && sobre((int) Math.floor(mx), (int) Math.floor(my), cuadroX, cuadroY, cuadroW, cuadroH)) {
            hexFoco = false;
            arrastre = Arrastre.CUADRO;
            arrastrar(mx, my);
            return true;
        }
        // The bar's hit area is 2 pixels wider on each side, matching the marker drawn from barraX
        // - 2 to barraW + 4.
        if (!verLetra && sobre((int) Math.floor(mx), (int) Math.floor(my), barraX - 2, barraY, barraW + 4, barraH)) {
            hexFoco = false;
            arrastre = Arrastre.BARRA;
            arrastrar(mx, my);
            return true;
        }
        // Focus is dropped before any zone runs; the code box's own zone sets it again, so
        // clicking the box keeps focus and clicking anything else loses it.
        boolean eraFoco = hexFoco;
        hexFoco = false; // clicar fuera de la casilla suelta el foco y devuelve lo escrito a su sitio
        // Zones are walked from last to first so the one added latest in the frame wins where two
        // overlap.
        for (int i = zonas.size() - 1; i >= 0; i--) {
            Zona z = zonas.get(i);
            if (z.dentro(mx, my)) {
                z.accion().run();
                return true;
            }
        }
        // A click that hits no zone while typing restores the stored code, so half-typed digits
        // are not left on screen.
        if (eraFoco) {
            leerEditando();
        }
        return true;
    }

    @Override
    public boolean method_25403(double realX, double realY, int boton, double dx, double dy) {
        if (PestanasMod.arrastrarAsa(realX, realY)) {
            return true;
        }
        if (arrastre != Arrastre.NADA) {
            arrastrar(Lienzo.a(realX), Lienzo.a(realY));
            return true;
        }
        return super.method_25403(realX, realY, boton, dx, dy);
    }

    @Override
    public boolean method_25406(double realX, double realY, int boton) {
        ratonPulsado = false;
        if (PestanasMod.soltarAsa()) {
            return true;
        }
        // Dragging only changes colors in memory; they are written once here on release instead of
        // on every movement step.
        if (arrastre != Arrastre.NADA) {
            arrastre = Arrastre.NADA;
            Config.guardar();
            return true;
        }
        return super.method_25406(realX, realY, boton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // While the code box has focus every key is consumed, so Escape here drops focus and
        // restores the code instead of closing the screen.
        if (hexFoco) {
            switch (key) {
                case GLFW.GLFW_KEY_ESCAPE -> {
                    hexFoco = false;
                    leerEditando();
                }
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> aplicarHex();
                case GLFW.GLFW_KEY_BACKSPACE -> {
                    if (!hex.isEmpty()) {
                        hex = hex.substring(0, hex.length() - 1);
                    }
                }
                default -> {
                    // Pasting replaces the field: everything but hex digits is stripped, so
                    // "#6AA3FF" becomes "6AA3FF", and only the first six digits are kept.
                    if (key == GLFW.GLFW_KEY_V && class_437.method_25441()) {
                        // Un código copiado (6AA3FF o #6AA3FF): se limpia a sus cifras al pegarlo.
                        String pegado = class_310.method_1551().field_1774.method_1460().replaceAll("[^0-9A-Fa-f]", "");
                        hex = pegado.substring(0, Math.min(6, pegado.length()));
                    }
                }
            }
            return true;
        }
        // El tamaño del panel se puede cambiar con teclas en cualquier apartado.
        int paso = Lienzo.teclaTamano(key, scan);
        if (paso != 0) {
            Lienzo.cambiarTamano(paso);
            return true;
        }
        if (PestanasMod.teclaCambia(PestanasMod.Cual.COLORES, key, scan)) {
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB && verLetra) {
            // Tab recorre las letras; con Mayús, hacia atrás.
            Letra.Opcion[] os = Letra.Opcion.values();
            // Adding length - 1 and taking the remainder steps back one place with wrap-around;
            // with four options, Shift+Tab on the first goes to the fourth.
            Letra.elegir(os[(Letra.actual().ordinal()
                    + (class_437.method_25442() ? os.length - 1 : 1)) % os.length]);
            field_22793 = Letra.fuente();
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) {
            Tema.Tono[] ts = Tema.Tono.values();
            // Same wrap-around as the font list: Shift steps back one tone, plain Tab forward one.
            editando = ts[(editando.ordinal() + (class_437.method_25442() ? ts.length - 1 : 1)) % ts.length];
            leerEditando();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        if (hexFoco) {
            // Solo cifras hexadecimales, como mucho 6.
            if (Character.digit(c, 16) >= 0 && hex.length() < 6) {
                hex += Character.toUpperCase(c);
            }
            return true;
        }
        return super.method_25400(c, mods);
    }

    /** Al quitar la pantalla se suelta un arrastre a medias y se guarda lo elegido. */
    @Override
    public void method_25432() {
        // A drag cut short by closing the screen would otherwise never reach the save done on
        // release.
        if (arrastre != Arrastre.NADA) {
            arrastre = Arrastre.NADA;
            Config.guardar();
        }
    }
}
