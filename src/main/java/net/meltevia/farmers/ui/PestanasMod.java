package net.meltevia.farmers.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.meltevia.chat.screen.ChatScreen;
import net.meltevia.dex.Dex;
import net.meltevia.dex.DexScreen;
import net.meltevia.farmers.Acceso;
import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Config;
import net.meltevia.farmers.PantallaAcceso;
import net.meltevia.farmers.PantallaClan;
import net.meltevia.farmers.PantallaMateriales;
import net.meltevia.tienda.AvisosTienda;
import net.meltevia.tienda.PantallaTienda;
import net.meltevia.tienda.Perfil;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7532;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Las pestañas del mod: una fila de iconos colgada del BORDE DE ARRIBA de cada
 * pantalla, que deja saltar de una ventana a otra.
 */
public final class PestanasMod {

    private PestanasMod() {}

    /** La marca de Blood Date: el escudo del mod. */
    private static final class_2960 ESCUDO =
            class_2960.method_60655("meltevia", "textures/gui/watermark.png");

    /** Cada pestaña es un cuadrito de este tamano. */
    public static final int LADO = 22;
    private static final int HUECO = 3;
    /** Para que la ventana no toque los bordes, si no que se vea el fondo. */
    private static final int MARGEN_MAX_ANCHO = 8;
    private static final int MARGEN_MAX_ALTO = 34;

    public enum Cual {
        CHAT, FARMERMON, RANKING, PERFIL, TIENDA, BLOODDEX, CLAN, COLORES
    }

    /**
     * El marco de la ventana {x, y, ancho, alto}, con el tamaño ELEGIDO si lo hay;
     * si no, el de siempre. Centrado.
     */
    public static int[] marco(int ancho, int alto) {
        return marco(ancho, alto, Config.ventanaAncho(), Config.ventanaAlto());
    }

    private static int[] marco(int ancho, int alto, int elegidoW, int elegidoH) {
        int w = medida(ancho, elegidoW, 440, MARGEN_MAX_ANCHO);
        int h = medida(alto, elegidoH, 260, MARGEN_MAX_ALTO);
        // The window is always centred, so growing the width by 20 moves each side out by 10.
        int x = (ancho - w) / 2;
        // The top is kept at 30 or lower so the 22-pixel tab row, hung above the frame, still fits
        // on screen.
        int y = Math.max(30, (alto - h) / 2);
        return new int[]{x, y, w, h};
    }

    /** El ancho o alto concreto: mínimo de siempre, máximo el que te cabe. */
    private static int medida(int pantalla, int elegido, int normal, int margenMax) {
        // The usual size is 440 by 260, shrunk to leave 20 pixels each side on small screens. On a
        // 400-wide screen it becomes 360.
        int porDefecto = Math.min(pantalla - 40, normal);
        // A chosen value of 0 or less means the usual size. Any other value is clamped between the
        // usual size and the screen minus the margin. With a 1920-wide screen, a chosen 4000 gives
        // 1912.
        return elegido <= 0 ? porDefecto : Math.max(porDefecto, Math.min(pantalla - margenMax, elegido));
    }

    /** Ancho elegido, acotado a la pantalla. */
    public static int anchoVentana(int anchoPantalla) {
        return medida(anchoPantalla, Config.ventanaAncho(), 440, MARGEN_MAX_ANCHO);
    }

    /** Alto elegido, acotado a la pantalla. */
    public static int altoVentana(int altoPantalla) {
        return medida(altoPantalla, Config.ventanaAlto(), 260, MARGEN_MAX_ALTO);
    }

    // ---- El asa de cambiar el tamaño ----
    private static int asaX = Integer.MIN_VALUE;
    private static int asaY = Integer.MIN_VALUE;
    private static boolean arrastrando;
    private static double inicioX, inicioY;
    private static int inicioW, inicioH, nuevoW, nuevoH;
    /** El ultimo clic en el asa, para reconocer el doble clic (volver a lo normal). */
    private static long ultimoClicAsa;

    private static boolean sobreAsa(double mx, double my) {
        // The hot area is 13 by 13 pixels around the corner. Before the first draw, asaX - 8 wraps
        // past Integer.MAX_VALUE, so no point counts as being on the handle.
        return mx >= asaX - 8 && mx < asaX + 5 && my >= asaY - 8 && my < asaY + 5;
    }

    /**
     * El asa de cambiar el tamaño en la esquina de abajo a la derecha. Mientras se
     * arrastra enseña el marco y cuantos píxeles mide.
     */
    public static void dibujarAsa(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
        // Por si se suelta el clic fuera de la ventana: si ya no hay botón, se
        // acabó. Así no se queda pegada la ventana al ratón.
        if (arrastrando && GLFW.glfwGetMouseButton(
                class_310.method_1551().method_22683().method_4490(),
                GLFW.GLFW_MOUSE_BUTTON_LEFT)
                != GLFW.GLFW_PRESS) {
            // This saves the size at once, as if the button had been released normally.
            soltarAsa();
        }

        // The hit test in sobreAsa uses the corner drawn in the last frame.
        asaX = x + w;
        asaY = y + h;
        int dorado = Tema.secundario(0xFFF2C14E);
        int c = arrastrando || sobreAsa(mx, my) ? dorado : Tema.texto(0xFF6A625A);
        // a 500 para que tape a los iconos.
        g.method_51448().method_22903();
        // The pushed matrix is popped at the end of the method, on every path.
        g.method_51448().method_46416(0f, 0f, 500f);
        // tres peldanos, apuntando a la esquina de abajo a la derecha
        for (int fila = 0; fila < 3; fila++) {
            for (int col = 0; col <= fila; col++) {
                // Row 0 gives one dot 6 pixels above the corner and row 2 gives three dots on the
                // bottom line, making a staircase that points at the corner.
                int px = asaX - 2 - col * 2;
                int py = asaY - 2 - (2 - fila) * 2;
                g.method_25294(px, py, px + 1, py + 1, c);
            }
        }
        if (arrastrando) {
            class_310 mc = class_310.method_1551();
            int[] m = {x, y, w, h};
            // marco + medida
            g.method_25294(m[0] - 1, m[1] - 1, m[0] + m[2] + 1, m[1], dorado);
            g.method_25294(m[0] - 1, m[1] + m[3], m[0] + m[2] + 1, m[1] + m[3] + 1, dorado);
            g.method_25294(m[0] - 1, m[1], m[0], m[1] + m[3], dorado);
            g.method_25294(m[0] + m[2], m[1], m[0] + m[2] + 1, m[1] + m[3], dorado);
            // The note only shows when both width and height have reached their maximum.
            boolean tope = m[2] >= mc.method_22683().method_4486() - MARGEN_MAX_ANCHO
                    && m[3] >= mc.method_22683().method_4502() - MARGEN_MAX_ALTO;
            String t = m[2] + " × " + m[3] + (tope ? " · no cabe más en tu pantalla" : "");
            int tw = f.method_1727(t) + 8;
            int tx = m[0] + m[2] - tw - 6, ty = m[1] + m[3] - 18;
            g.method_25294(tx, ty, tx + tw, ty + 12, Tema.fondo(0xE0141110));
            g.method_51433(f, t, tx + 4, ty + 2, dorado, false);
        }
        g.method_51448().method_22909();
    }

    /** Clic sobre el asa: {@code true} si la ha pillado y hay que arrastrar. */
    public static boolean pulsarAsa(double mx, double my) {
        if (!sobreAsa(mx, my)) return false;
        long ahora = System.currentTimeMillis();
        class_310 mc = class_310.method_1551();
        int[] m = marco(mc.method_22683().method_4486(), mc.method_22683().method_4502());
        // Two clicks within 350 ms count as a double click. Resetting the time stops a third click
        // from counting as another double.
        if (ahora - ultimoClicAsa < 350) {
            // Doble clic: vuelta al tamaño normal (se borra el elegido; se guarda al soltar).
            ultimoClicAsa = 0;
            // With nuevoW and nuevoH at 0, elegido returns 0 for both, so the release stores the
            // usual size.
            nuevoW = nuevoH = 0;
            Config.ventanaAnchoSinGuardar(0, 0);
            // Dragging is turned on so that soltarAsa, which returns early otherwise, saves the
            // reset.
            arrastrando = true;
            return true;
        }
        ultimoClicAsa = ahora;
        arrastrando = true;
        inicioX = mx;
        inicioY = my;
        // Se arranca desde el marco REAL y no desde el guardado.
        inicioW = nuevoW = m[2];
        inicioH = nuevoH = m[3];
        return true;
    }

    /** Mientras arrastras: el tamaño sale del DOBLE de lo que mueve el raton. */
    public static boolean arrastrarAsa(double mx, double my) {
        if (!arrastrando) return false;
        class_310 mc = class_310.method_1551();
        int pw = mc.method_22683().method_4486();
        int ph = mc.method_22683().method_4502();
        int minW = medida(pw, 0, 440, MARGEN_MAX_ANCHO), maxW = Math.max(minW, pw - MARGEN_MAX_ANCHO);
        int minH = medida(ph, 0, 260, MARGEN_MAX_ALTO), maxH = Math.max(minH, ph - MARGEN_MAX_ALTO);
        // The window is centred, so each edge moves half of the size change. Doubling keeps the
        // dragged corner under the pointer: 10 pixels right gives 20 more width.
        nuevoW = Math.max(minW, Math.min(maxW, inicioW + (int) Math.round(2 * (mx - inicioX))));
        nuevoH = Math.max(minH, Math.min(maxH, inicioH + (int) Math.round(2 * (my - inicioY))));
        // En directo y sin guardar: se guarda al soltar.
        int[] e = elegido(pw, ph);
        Config.ventanaAnchoSinGuardar(e[0], e[1]);
        return true;
    }

    /**
     * Lo elegido para ESTE monitor: 0 si se ha quedado en el tamaño de siempre,
     * 4000 si llega al máximo que cabe.
     */
    private static int[] elegido(int pw, int ph) {
        // Saving 0 or 4000 instead of the pixel count lets "usual" and "as big as fits" follow the
        // window to a screen of another size. medida clamps 4000 back down.
        int w = nuevoW <= medida(pw, 0, 440, MARGEN_MAX_ANCHO) ? 0 : (nuevoW >= pw - MARGEN_MAX_ANCHO ? 4000 : nuevoW);
        int h = nuevoH <= medida(ph, 0, 260, MARGEN_MAX_ALTO) ? 0 : (nuevoH >= ph - MARGEN_MAX_ALTO ? 4000 : nuevoH);
        return new int[]{w, h};
    }

    /** Al soltar se guarda lo elegido. */
    public static boolean soltarAsa() {
        if (!arrastrando) return false;
        arrastrando = false;
        class_310 mc = class_310.method_1551();
        int[] e = elegido(mc.method_22683().method_4486(), mc.method_22683().method_4502());
        Config.ventana(e[0], e[1]);
        return true;
    }

    /** ¿Está Cobblemon? Sin él no salen el BloodDex ni el Ranking. */
    public static boolean hayDex() {
        return FabricLoader.getInstance().isModLoaded("cobblemon");
    }

    /** Las que SALEN: el Ranking y el BloodDex sólo con Cobblemon. */
    private static Cual[] visibles() {
        List<Cual> l = new ArrayList<>();
        for (Cual c : Cual.values())
            if ((c != Cual.RANKING && c != Cual.BLOODDEX) || hayDex()) l.add(c);
        return l.toArray(new Cual[0]);
    }

    /** El ancho de la fila: salen 6 sin Dex y 8 con él. */
    public static int anchoPestanas() {
        return anchoFila();
    }

    private static int anchoFila() {
        int n = visibles().length;
        // With 8 tabs this is 8*22 + 7*3 = 197 pixels. With 6 tabs it is 147.
        return n * LADO + (n - 1) * HUECO;
    }

    /** Dibuja la fila encima del marco, pegada a su derecha. */
    public static void dibujar(class_332 g, class_327 f, int x, int y, int w, int ocupadoHasta, Cual activa, int mx, int my) {
        // filaX and filaY are kept for en, so hit tests match the last frame drawn.
        filaX = x + w - anchoFila();
        filaY = y - LADO;
        // Si la fila choca con lo que la pantalla ocupa a la izquierda
        // (hasta ocupadoHasta), sube una altura, si cabe.
        if (filaX < ocupadoHasta + 6 && filaY - LADO - 2 >= 2) filaY -= LADO + 2;
        int px = filaX;
        for (Cual c : visibles()) {
            boolean act = c == activa;
            boolean hover = !act && mx >= px && mx < px + LADO && my >= filaY && my < filaY + LADO;
            // On the frame, tabs reach down to its top edge. Raised, they end at their own bottom.
            int abajo = filaY == y - LADO ? y : filaY + LADO;
            redondaArriba(g, px - 1, filaY - 1, px + LADO + 1, abajo, Tema.fondo(0xFF3A3632)); // marco
            // The active tab reaches 2 pixels into the window so it looks joined to it.
            redondaArriba(g, px, filaY, px + LADO, abajo + (act && abajo == y ? 2 : 0),
                    Tema.fondo(act ? 0xF0141110 : (hover ? 0xF01C1815 : 0xF0100D0C)));
            if (act) g.method_25294(px + 3, filaY + LADO - 4, px + LADO - 3, filaY + LADO - 2, Tema.secundario(0xFFF2C14E));
            // COLORES: sin dibujar un item entero, una miniatura de cuatro colores.
            if (c == Cual.COLORES) iconoColores(g, px + 4, filaY + 4 - 1);
            // el PERFIL es tu cara: la cabeza de tu skin
            else if (c == Cual.PERFIL && class_310.method_1551().field_1724 != null)
                class_7532.method_52722(g, class_310.method_1551().field_1724.method_52814(),
                        px + 4, filaY + 4 - 1, 14);
            // el CLAN es tu bandera: el escudo, no un item al azar
            else if (c == Cual.CLAN) {
                // Blending is enabled so the emblem's transparent pixels let the tab show through.
                RenderSystem.enableBlend();
                g.method_25293(ESCUDO, px + 3, filaY + 3 - 1, 16, 16, 0f, 0f, 256, 256, 256, 256);
            } else
                g.method_51427(icono(c), px + 3, filaY + 3 - 1);
            // A la TIENDA le cuelga el puntito rojo si hay pedidos donde haces
            // falta tú.
            if (c == Cual.TIENDA && AvisosTienda.porHacer() > 0) {
                g.method_51448().method_22903();
                // The dot is pushed forward so the item icon drawn earlier does not cover it.
                g.method_51448().method_46416(0f, 0f, 300f); // encima del icono
                g.method_25294(px + LADO - 7, filaY + 2, px + LADO - 2, filaY + 7, 0xFF000000);
                g.method_25294(px + LADO - 6, filaY + 3, px + LADO - 3, filaY + 6, Tema.ROJO);
                g.method_51448().method_22909();
            }
            px += LADO + HUECO;
        }
    }

    /** Lo que enseña cada pestaña al tenerla encima. */
    public static void textoAyuda(class_332 g, class_327 f, int mx, int my) {
        // El asa manda: si la pisas, explica.
        if (!arrastrando && sobreAsa(mx, my)) {
            g.method_51438(f, class_2561.method_43470(
                    "Arrastra para cambiar el tamaño de la ventana · doble clic: tamaño normal"), mx, my);
            return;
        }
        Cual c = en(mx, my);
        if (c == null) return;
        String t = tecla(c);
        g.method_51438(f, class_2561.method_43470(
                nombre(c) + (t.isEmpty() ? "" : "  ·  tecla " + t)), mx, my);
    }

    private static int filaX, filaY;

    public static Cual en(double mx, double my) {
        int px = filaX;
        for (Cual c : visibles()) {
            if (mx >= px && mx < px + LADO && my >= filaY && my < filaY + LADO) return c;
            px += LADO + HUECO;
        }
        return null;
    }

    /** Abre la pantalla de la pestaña. */
    public static void abrir(Cual c) {
        class_310 mc = class_310.method_1551();
        switch (c) {
            // The chat, shop and clan need membership. Otherwise the access screen opens, and for
            // the shop and clan it is given the screen to open afterwards.
            case CHAT -> mc.method_1507(Acceso.miembro()
                    ? new ChatScreen(ChatScreen.getLastTab())
                    : new PantallaAcceso());
            case FARMERMON -> mc.method_1507(new PantallaMateriales());
            // hayDex is checked before touching AbrirDex, so the Dex classes are never loaded
            // without Cobblemon.
            case RANKING -> { if (hayDex()) AbrirDex.ranking(); }
            case PERFIL -> Perfil.abrir(0, null);
            case TIENDA -> mc.method_1507(Acceso.miembro() ? new PantallaTienda()
                    : new PantallaAcceso("TIENDA DEL CLAN", PantallaTienda::new));
            case BLOODDEX -> { if (hayDex()) AbrirDex.abrir(); }
            case CLAN -> mc.method_1507(Acceso.miembro() ? new PantallaClan()
                    : new PantallaAcceso("CLAN", PantallaClan::new));
            case COLORES -> mc.method_1507(new PantallaColores());
        }
    }

    /** ¿Es esta la tecla de la pestaña? */
    public static boolean esTecla(Cual c, int key, int scan) {
        class_304 k = teclaDe(c);
        return k != null && !k.method_1415() && k.method_1417(key, scan);
    }

    /** Entre ventanas: saltar a otra pestaña con su tecla. */
    public static boolean teclaCambia(Cual actual, int key, int scan) {
        for (Cual c : visibles()) {
            class_304 k = teclaDe(c);
            // The current tab is skipped so its own key does not reopen the same screen.
            if (c != actual && k != null && !k.method_1415() && k.method_1417(key, scan)) {
                abrir(c);
                return true;
            }
        }
        return false;
    }

    private static String nombre(Cual c) {
        return switch (c) {
            case CHAT -> "Chat del clan";
            case FARMERMON -> "Farmer: materiales del clan";
            case RANKING -> "Ranking PvP";
            case PERFIL -> "Mi perfil: tarjeta, títulos, banner, vestuario, regalos y Gotas";
            // El puntito rojo ya lo cuenta: "Tienda del clan · N pedido(s) te esperan"
            case TIENDA -> AvisosTienda.porHacer() > 0
                    ? "Tienda del clan · " + AvisosTienda.porHacer() + " pedido(s) te esperan"
                    : "Tienda del clan";
            case BLOODDEX -> "BloodDex";
            case CLAN -> "Clan: anuncios, misiones, puntos y comandos";
            case COLORES -> "Personalizar: colores y letra del mod";
        };
    }

    private static class_1799 icono(Cual c) {
        return new class_1799(switch (c) {
            case CHAT -> class_1802.field_8674;
            case FARMERMON -> class_1802.field_8861;
            case RANKING -> class_1802.field_8845;
            case PERFIL -> class_1802.field_8575;
            case TIENDA -> class_1802.field_8687;
            case BLOODDEX -> pokeBall();
            case CLAN -> class_1802.field_16315;
            case COLORES -> class_1802.field_8892;
        });
    }

    private static class_1792 pokeBall() {
        class_1792 i = (class_1792) class_7923.field_41178
                .method_10223(class_2960.method_60655("cobblemon", "poke_ball"));
        // When the registry has no Cobblemon poke ball it returns field_8162, so another item is
        // used instead.
        return i == class_1802.field_8162 ? class_1802.field_8598 : i;
    }

    private static String tecla(Cual c) {
        class_304 k = teclaDe(c);
        return k != null && !k.method_1415() ? k.method_16007().getString().toUpperCase() : "";
    }

    private static class_304 teclaDe(Cual c) {
        if (c == Cual.FARMERMON) return MelteViaFarmers.teclaAbrir();
        // These tabs have no key, so tecla returns an empty string and the tooltip shows no key
        // hint.
        if (c == Cual.COLORES || c == Cual.CLAN || c == Cual.PERFIL) return null; // sin tecla: sólo el icono
        String nombre = switch (c) {
            case CHAT -> "key.meltevia.chat";
            case RANKING -> "key.meltevia.ranking";
            case TIENDA -> "key.meltevia.tienda";
            // Only BLOODDEX reaches this default.
            default -> "key.meltevia.dex";
        };
        // The key is found by its translation key among all registered mappings. The result is
        // null if none matches.
        for (class_304 k : class_310.method_1551().field_1690.field_1839)
            if (nombre.equals(k.method_1431())) return k;
        return null;
    }

    /** Un cuadrado de cuatro colores: el icono de Personalizar. */
    private static void iconoColores(class_332 g, int x, int y) {
        g.method_25294(x, y, x + 14, y + 14, 0xFF000000);
        g.method_25294(x + 1, y + 1, x + 7, y + 7, Tema.ROJO);
        g.method_25294(x + 7, y + 1, x + 13, y + 7, Tema.AMARILLO);
        g.method_25294(x + 1, y + 7, x + 7, y + 13, Tema.TEXTO);
        g.method_25294(x + 7, y + 7, x + 13, y + 13, Tema.mezclar(Tema.FONDO, 0xFFFFFFFF, 0.12f));
        g.method_25294(x + 1, y + 1, x + 13, y + 2, 0x40FFFFFF);
    }

    /** Un rectángulo con las esquinas de arriba redondeadas. */
    private static void redondaArriba(class_332 g, int x1, int y1, int x2, int y2, int color) {
        // The body starts 2 pixels down. The two rows above are inset 2 and 1 pixels, which rounds
        // the top corners.
        g.method_25294(x1, y1 + 2, x2, y2, color);
        g.method_25294(x1 + 2, y1, x2 - 2, y1 + 1, color);
        g.method_25294(x1 + 1, y1 + 1, x2 - 1, y1 + 2, color);
    }

    /** El BloodDex sólo si Cobblemon está: sin él no existe la clase. */
    private static final class AbrirDex {
        static void abrir() {
            Dex dex = Dex.get();
            if (dex != null) dex.open(DexScreen.Tab.SUMMARY);
        }

        static void ranking() {
            Dex dex = Dex.get();
            if (dex != null) dex.openRanking();
        }
    }
}
