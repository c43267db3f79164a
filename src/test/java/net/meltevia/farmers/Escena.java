package net.meltevia.farmers;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2775;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import stubs.lanzador.Mezclador;

/**
 * Lo que el lanzador no tiene como línea: poner una tolva delante del jugador, darle diamantes,
 * lanzarlos sobre la tolva y que el servidor anuncie que se los tragó. Se carga en el cargador
 * del juego ({@link #en}) y cada paso va en el hilo del juego, en el próximo tick.
 */
public final class Escena {
    private static class_2338 tolva;
    private static int suelto;

    private Escena() {}

    /** Llama a {@code metodo(int)} de esta clase dentro del juego (con los mixins aplicados). */
    static Object en(String metodo, int n) throws Exception {
        return Mezclador.llamar(Escena.class.getName(), metodo, new Class<?>[] {int.class}, n);
    }

    public static void tolvaDelante(int dx) {
        class_310.method_1551().method_18858(() -> {
            class_310 mc = class_310.method_1551();
            tolva = mc.field_1724.method_24515().method_10069(dx, 0, 0);
            mc.field_1687.method_8501(tolva, class_2246.field_10312.method_9564());
            mc.field_1765 = class_3965.hacia(tolva);
        });
    }

    public static void darDiamantes(int n) {
        class_310.method_1551().method_18858(() ->
                class_310.method_1551().field_1724.method_31548().method_5447(0, new class_1799(class_1802.field_8477, n)));
    }

    /** Los diamantes salen del inventario y caen sobre la tolva. */
    public static void lanzar(int n) {
        class_310.method_1551().method_18858(() -> {
            class_310 mc = class_310.method_1551();
            mc.field_1724.method_31548().method_5447(0, class_1799.field_8037);
            class_1542 e = new class_1542(mc.field_1687, tolva.method_10263() + 0.5, tolva.method_10264() + 1,
                    tolva.method_10260() + 0.5, new class_1799(class_1802.field_8477, n));
            mc.field_1687.anadir(e);
            suelto = e.method_5628();
        });
    }

    /** Paquete de recogida: la tolva se traga {@code n} del objeto lanzado. */
    public static void tragar(int n) {
        class_310.method_1551().method_18858(() ->
                class_310.method_1551().method_1562().method_11150(new class_2775(suelto, 0, n)));
    }
}
