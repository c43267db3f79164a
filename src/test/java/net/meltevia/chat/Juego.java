package net.meltevia.chat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import stubs.lanzador.Mezclador;

/** Mira dentro del juego arrancado por Partida: sus clases viven en el cargador con mixins, no en el de la prueba. */
final class Juego {

    private Juego() {}

    static Class<?> clase(String nombre) throws Exception {
        // Loaded and initialised through the mixin loader, so these are the very classes the
        // running game uses and not separate copies.
        return Class.forName(nombre, true, Mezclador.cargador());
    }

    /** Método estático {@code clase.metodo(args)} del juego (por nombre y número de argumentos). */
    static Object estatico(String clase, String metodo, Object... args) throws Exception {
        return llamar(clase(clase), null, metodo, args);
    }

    /** Método de instancia del objeto del juego. */
    static Object de(Object o, String metodo, Object... args) throws Exception {
        // Looks up the method on the object's runtime class, public methods only.
        return llamar(o.getClass(), o, metodo, args);
    }

    static Object campo(Object o, String nombre) throws Exception {
        // getField finds only public fields, inherited ones included.
        Field f = o.getClass().getField(nombre);
        return f.get(o);
    }

    /** El Minecraft del juego ({@code class_310.method_1551()}). */
    static Object mc() throws Exception {
        return estatico("net.minecraft.class_310", "method_1551");
    }

    /** Abre la pantalla en el hilo del juego (en su próximo tick). */
    static void abrir(Object pantalla) throws Exception {
        Object mc = mc();
        Method abrir = mc.getClass().getMethod("method_1507", clase("net.minecraft.class_437"));
        // The Runnable runs on the game thread. Reflection errors are rethrown there unchecked.
        de(mc, "execute", (Runnable) () -> {
            try {
                abrir.invoke(mc, pantalla);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Object llamar(Class<?> c, Object o, String metodo, Object... args) throws Exception {
        // The first public method with that name and argument count wins; argument types are not
        // compared. setAccessible lets public methods of non-public classes be called.
        for (Method m : c.getMethods()) {
            if (m.getName().equals(metodo) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + metodo + "/" + args.length);
    }
}
