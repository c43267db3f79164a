package net.meltevia.farmers.ui;

/** Escala común de todo lo que pinta la mod, según el tamaño de letra elegido.
 *
 *  Uso, dentro del render: <pre>
 *     Lienzo.empezar(g);
 *     ... coordenadas y tamaños sin escalar ...
 *     Lienzo.terminar(g);</pre>
 *  Las coordenadas del ratón se pasan con {@link #a(double)} y el recorte se hace
 *  con {@link #recortar}. */
public final class Lienzo {

    private Lienzo() {}

    private static final String[] TAMANOS = {"pequeña", "mediana", "grande"};

    /** Factor de escala según la escala de GUI y el tamaño de letra (0 pequeña, 1 mediana, 2 grande). */
    public static float escala() {
        // The GUI scale is rounded to an int; e.g. GUI 3 gives round(2.34)/3 ≈ 0.67, GUI 4 gives
        // 3/4 and GUI 5 gives 4/5.
        int gs = (int) Math.round(net.minecraft.class_310.method_1551()
                .method_22683().method_4495());
        // Pequeña: 1 con GUI 1, 0,75 con GUI 2 y, por encima, ~0,78 ajustado para que
        // el tamaño real quede en píxeles enteros.
        float pequena = (gs <= 1) ? 1f : (gs == 2) ? .75f : Math.round(gs * .78f) / (float) gs;
        return switch (net.meltevia.farmers.Config.tamanoLetra()) {
            // Example: with GUI 2, mediana is (0.75 + 1) / 2 = 0.875.
            case 1 -> (pequena + 1f) / 2f;    // mediana = punto medio
            case 2 -> 1f;                      // grande = sin reducir
            default -> pequena;
        };
    }

    /**
     * tamanoLetra outside 0..2 throws here, while escala falls back to pequeña.
     */
    public static String nombreTamano() { return TAMANOS[net.meltevia.farmers.Config.tamanoLetra()]; }

    /** ¿Hay un paso más en esa dirección? */
    public static boolean puedeCambiar(int paso) {
        int n = net.meltevia.farmers.Config.tamanoLetra() + paso;
        return n >= 0 && n < TAMANOS.length;
    }

    /** Cambia el tamaño un paso. Devuelve si se movió. */
    public static boolean cambiarTamano(int paso) {
        if (!puedeCambiar(paso)) return false;
        net.meltevia.farmers.Config.tamanoLetra(
                net.meltevia.farmers.Config.tamanoLetra() + paso);
        return true;
    }

    /** Texto de ayuda del botón de tamaño: qué hace, o que ya está en el tope. */
    public static String ayudaTamano(int paso) {
        String ahora = "Letra " + nombreTamano();
        if (!puedeCambiar(paso)) return ahora + (paso > 0 ? " · ya es la más grande" : " · ya es la más pequeña");
        return (paso > 0 ? "Letra más grande (Ctrl +)" : "Letra más pequeña (Ctrl -)") + " · ahora: " + nombreTamano();
    }

    /** El paso de tamaño que pide una tecla con Ctrl (+, = o -, también los del
     *  teclado numérico), o 0. */
    public static int teclaTamano(int key, int scan) {
        if (!net.minecraft.class_437.method_25441()) return 0;                      // solo con Ctrl
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ADD) return 1;                   // + del teclado numérico
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_SUBTRACT) return -1;             // - del teclado numérico
        // El resto, por el nombre de la tecla según la distribución del teclado.
        String c = org.lwjgl.glfw.GLFW.glfwGetKeyName(key, scan);
        if ("+".equals(c) || "=".equals(c)) return 1;       // = : en el teclado US el + va con Shift en esa tecla
        if ("-".equals(c)) return -1;
        return 0;
    }

    /** Pasa un rectángulo en coordenadas reales (x, y, ancho, alto) al espacio
     *  escalado, quedándose con la parte entera de dentro. */
    public static int[] interior(int[] f) {
        float s = Lienzo.escala();
        // ceil at the start and floor at the end keep the box inside the real one; e.g. x 10 and
        // width 21 at scale 0.75 give 14..41, width 27.
        int x = (int) Math.ceil(f[0] / s);
        int y = (int) Math.ceil(f[1] / s);
        int fin_x = (int) Math.floor((f[0] + f[2]) / s);
        int fin_y = (int) Math.floor((f[1] + f[3]) / s);
        return new int[]{x, y, fin_x - x, fin_y - y};
    }

    /** Aplica la escala a la matriz. Siempre en pareja con {@link #terminar}. */
    public static void empezar(net.minecraft.class_332 g) {
        float s = Lienzo.escala();
        // Each push must be matched by the pop in terminar, or the scale carries into whatever is
        // drawn next.
        g.method_51448().method_22903();
        // z stays 1, so depth is not scaled.
        g.method_51448().method_22905(s, s, 1f);
    }

    public static void terminar(net.minecraft.class_332 g) {
        g.method_51448().method_22909();
    }

    /** Lleva una coordenada real al espacio escalado (para clics). */
    public static double a(double real) { return real / Lienzo.escala(); }

    /** Recorte con coordenadas del espacio escalado, pasadas a coordenadas reales de pantalla. */
    public static void recortar(net.minecraft.class_332 g, int x1, int y1, int x2, int y2) {
        float s = Lienzo.escala();
        // Rounds the same way as interior, so the clip never reaches past the scaled box.
        g.method_44379((int) Math.ceil(x1 * s), (int) Math.ceil(y1 * s),
                       (int) Math.floor(x2 * s), (int) Math.floor(y2 * s));
    }
}
