/*
 * Checks that the mod's mixins, applied by Mezclador's class loader, change game behaviour as
 * intended. Each test calls one static method of the nested Dentro class through reflection.
 * Dentro is loaded by Mezclador.cargador(), so every class it touches is the mixed-in version.
 * Results come back as JDK types (String, Boolean, List), which cast cleanly across the two
 * loaders. The outer class stays on the normal loader, which lets the first test compare both
 * views of class_634.
 */
package stubs.lanzador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.cobblemon.mod.common.client.Simulador;

import net.meltevia.chat.Fotos;
import net.meltevia.chat.Settings;
import net.meltevia.chat.screen.PantallaCamara;
import net.meltevia.farmers.mixin.AccesoFuente;
import net.meltevia.farmers.ui.Letra;
import net.minecraft.class_1297;
import net.minecraft.class_2583;
import net.minecraft.class_2775;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_634;
import net.minecraft.class_757;
import net.minecraft.class_8113;
import net.minecraft.class_897;
import net.minecraft.class_898;

/** Los mixins de la mod, aplicados por el Mezclador a los stand-ins, hacen lo suyo. */
class MezcladorTest {

    /** Llama a {@code Dentro.metodo()} cargado por el cargador de los mixins. */
    @SuppressWarnings("unchecked")
    private static <T> T dentro(String metodo) throws Throwable {
        // Initialising through the mixin loader yields a Dentro class separate from the one this
        // outer class can see.
        Class<?> c = Class.forName(MezcladorTest.class.getName() + "$Dentro", true, Mezclador.cargador());
        try {
            return (T) c.getMethod(metodo).invoke(null);
        } catch (InvocationTargetException e) {
            // Unwrapping the InvocationTargetException lets assertThrows-style failures and stack
            // traces show the exception raised inside Dentro.
            throw e.getCause();
        }
    }

    @Test
    void soloElCargadorDeLosMixinsLosAplica() throws Throwable {
        assertTrue(MezcladorTest.<Boolean>dentro("conMixin"));
        // The same class seen through the test's own loader has no meltevia$ methods, so the
        // mixins are applied only inside cargador().
        assertFalse(Arrays.stream(class_634.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("meltevia$")));
    }

    @Test
    void laRecogidaDeItemsLlegaAEntregas() throws Throwable {
        assertEquals("recogido 3, quedan 2; recogido 2, ya no está", dentro("recogida"));
    }

    @Test
    void accesoFuenteDaLasFuentesDelTextRenderer() throws Throwable {
        assertEquals("mismas; propia: meltevia:pixelify", dentro("fuentes"));
    }

    @Test
    void enModoFotoNoSePintanNombresNiTextos() throws Throwable {
        assertEquals("normal [Steve] true true; ocultos [] true; foto [] false true", dentro("foto"));
    }

    @Test
    void elZoomDeLaCamaraEstrechaElCampoDeVision() throws Throwable {
        // 1.2^5 ≈ 2.488. Starting from a 70° field of view, the half-angle of 35° gives tan 0.7002
        // ÷ 2.488 ≈ 0.2814, atan of that ≈ 15.72°, and doubled ≈ 31.43°.
        double zoom = Math.pow(1.2, 5);
        double esperado = Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(35)) / zoom));
        List<Double> fov = dentro("zoom");
        // Before the camera screen opens and just after it opens, the field of view is still 70.
        assertEquals(List.of(70.0, 70.0), fov.subList(0, 2));
        assertEquals(esperado, fov.get(2), 1e-9);
        // After scrolling back, the field of view returns to 70 once the camera is closed.
        assertEquals(70.0, fov.get(3));
    }

    @Test
    void ignorarRetosCancelaElAvisoDeReto() throws Throwable {
        assertEquals("con aviso: true; ignorando: false", dentro("reto"));
    }

    @Test
    void losMensajesDeCombateLleganAlContadorDeKOs() throws Throwable {
        String salida = dentro("combate");
        assertTrue(salida.contains("Ganaste 2 puntos para el clan"), salida);
    }

    /** Se carga con los mixins aplicados: todo lo que toca es del juego y la mod "de dentro". */
    public static final class Dentro {
        /**
         * Joins only when field_1724 is null, so later calls reuse the same player. The UUID is
         * derived from the name, so it is the same on every run.
         */
        private static class_310 mc() {
            class_310 mc = class_310.method_1551();
            if (!mc.method_18854()) mc = new class_310();   // el hilo del juego es el de la prueba
            if (mc.field_1724 == null) mc.unirse("Steve", UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()), "localhost");
            return mc;
        }

        /**
         * System.out is restored in finally even if r throws. The captured bytes are decoded as
         * UTF-8, matching the PrintStream.
         */
        private static String salida(Runnable r) {
            PrintStream antes = System.out;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            System.setOut(new PrintStream(b, true, StandardCharsets.UTF_8));
            try {
                r.run();
            } finally {
                System.setOut(antes);
            }
            return b.toString(StandardCharsets.UTF_8);
        }

        public static boolean conMixin() {
            return Arrays.stream(class_634.class.getDeclaredMethods()).anyMatch(m -> m.getName().contains("meltevia$"));
        }

        @SuppressWarnings("unchecked")
        public static String recogida() throws Exception {
            class_310 mc = mc();
            // Class.forName resolves through Dentro's own loader, so this is the same Entregas
            // class the mixin works on.
            Class<?> tipo = Class.forName("net.meltevia.farmers.Entregas$Lanzado");
            Constructor<?> nuevo = tipo.getDeclaredConstructor(String.class, int.class);
            nuevo.setAccessible(true);
            Field campo = net.meltevia.farmers.Entregas.class.getDeclaredField("lanzados");
            campo.setAccessible(true);
            Map<Integer, Object> lanzados = (Map<Integer, Object>) campo.get(null);
            Field cantidad = tipo.getDeclaredField("cantidad");
            cantidad.setAccessible(true);
            // Registers a tracked throw of 5 wheat under entity id 4242 in the private static map,
            // through reflection.
            lanzados.put(4242, nuevo.newInstance("minecraft:wheat", 5));
            int yo = mc.field_1724.method_5628();
            // Two class_2775 objects are passed with entity 4242, the player's id and counts 3
            // then 2. The expected result is 5 − 3 = 2 left, then the entry is removed once 2 − 2
            // reaches zero.
            mc.method_1562().method_11150(new class_2775(4242, yo, 3));
            String r = "recogido 3, quedan " + cantidad.get(lanzados.get(4242));
            mc.method_1562().method_11150(new class_2775(4242, yo, 2));
            return r + "; recogido 2, " + (lanzados.containsKey(4242) ? "sigue" : "ya no está");
        }

        public static String fuentes() throws Exception {
            class_327 tr = mc().field_1772;
            Field f = class_327.class.getDeclaredField("field_1997");
            f.setAccessible(true);
            // Checks by identity that the AccesoFuente accessor returns the very object held in
            // the private field_1997.
            boolean mismas = ((AccesoFuente) tr).meltevia$fuentes() == f.get(tr);
            class_327 propia = Letra.fuente(Letra.Opcion.PIXELIFY);
            return (mismas ? "mismas" : "distintas") + "; propia: "
                    + ((AccesoFuente) propia).meltevia$fuentes().apply(class_2583.field_24359).id();
        }

        public static String foto() {
            class_310 mc = mc();
            class_898 d = mc.method_1561();
            class_1297 yo = mc.field_1724;
            class_1297 texto = new class_8113.class_8123(mc.field_1687);
            class_1297 otra = new class_1297(mc.field_1687);
            StringBuilder r = new StringBuilder();
            for (String caso : new String[] {"normal", "ocultos", "foto"}) {
                // Names are hidden only in the "ocultos" case; the "foto" case gets its effect
                // from the open PantallaCamara instead.
                Fotos.ocultarNombres = caso.equals("ocultos");
                if (caso.equals("foto")) mc.method_1507(new PantallaCamara(null));
                // The list is cleared before each render, so it holds only what that case drew.
                class_897.nombresDibujados.clear();
                d.method_3953(yo).method_3936(yo, 0f, 0f, new class_4587(), mc.method_22940().method_23000(), 0);
                r.append(r.length() == 0 ? "" : "; ").append(caso).append(' ').append(class_897.nombresDibujados);
                // The "ocultos" case skips the text entity, so its part of the result has a single
                // boolean.
                if (!caso.equals("ocultos")) r.append(' ').append(d.method_3950(texto, new class_4604(), 0, 0, 0));
                r.append(' ').append(d.method_3950(otra, new class_4604(), 0, 0, 0));
            }
            // Resets the shared flag and closes the screen so other Dentro methods start from the
            // default state.
            Fotos.ocultarNombres = false;
            mc.method_1507(null);
            return r.toString();
        }

        public static List<Double> zoom() {
            class_310 mc = mc();
            class_757 gr = new class_757();
            double sin = gr.method_3196(null, 0f, true);
            mc.method_1507(new PantallaCamara(null));
            double recienAbierta = gr.method_3196(null, 0f, true);
            // The scroll goes to the open screen in field_1755; five steps give the 1.2^5 factor
            // checked by the test.
            mc.field_1755.method_25401(0, 0, 0, 5);   // cinco pasos de rueda
            mc.method_1507(null);
            // Reopening keeps the earlier zoom, so conZoom reflects those five steps.
            mc.method_1507(new PantallaCamara(null)); // vuelve con el zoom de la última vez
            double conZoom = gr.method_3196(null, 0f, true);
            mc.field_1755.method_25401(0, 0, 0, -20);  // deja el zoom como estaba
            mc.method_1507(null);
            return List.of(sin, recienAbierta, conZoom, gr.method_3196(null, 0f, true));
        }

        public static String reto() {
            mc();
            Settings.setIgnorarRetos(false);
            // Chat output is detected by the "[chat]" marker in captured stdout.
            boolean aviso = salida(() -> Simulador.reto("Alex")).contains("[chat]");
            Settings.setIgnorarRetos(true);
            boolean ignorando = salida(() -> Simulador.reto("Alex")).contains("[chat]");
            // The setting is switched off again so later tests see challenge notices.
            Settings.setIgnorarRetos(false);
            return "con aviso: " + aviso + "; ignorando: " + ignorando;
        }

        public static String combate() {
            mc();
            try {
                var b = Simulador.combateSalvaje("pikachu", 10);
                // The display name is read from the battle itself, so debilitado receives the same
                // name the battle uses.
                String nombre = b.getSide2().getActors().get(0).getActivePokemon().get(0)
                        .getBattlePokemon().getDisplayName().getString();
                return salida(() -> Simulador.debilitado(nombre));
            } finally {
                // Ends the battle in finally, so a failed lookup does not leave a battle open for
                // other tests.
                Simulador.terminar();
            }
        }
    }
}
