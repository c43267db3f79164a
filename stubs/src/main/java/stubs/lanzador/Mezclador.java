// Parte del lanzador (hace de Fabric Loader): aplica los mixins de la mod con la biblioteca Mixin servida.
// Arranca Mixin con ServicioMixin, carga las configuraciones que lista "mixins" de fabric.mod.json (con
// su refmap), pasa el entorno a la fase DEFAULT y carga el juego y la mod en un cargador propio que
// pasa los bytes de cada clase por el transformador de Mixin antes de definirla.
package stubs.lanzador;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Mezclador {
    /** Lo que se carga siempre del cargador de arriba (JDK y bibliotecas servidas, y esta parte). */
    private static final String[] COMPARTIDAS = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.",
        "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.joml.", "org.lwjgl.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.",
        Mezclador.class.getName(), ServicioMixin.class.getName(),
    };

    /** El cargador (único) del juego y la mod; no define nada hasta que Mixin ha arrancado. */
    static final ClassLoader CARGADOR = new Cargador(Mezclador.class.getClassLoader());
    private static volatile IMixinTransformer transformador;

    private Mezclador() {}

    /** Llama a {@code arrancar(String[])} (o si no hay, a {@code main}) de la clase, cargada con los mixins. */
    public static void lanzar(String claseMain, String[] args) throws Exception {
        Class<?> c = Class.forName(claseMain, true, cargador());
        boolean arrancar = Arrays.stream(c.getMethods()).anyMatch(m -> m.getName().equals("arrancar")
                && Arrays.equals(m.getParameterTypes(), new Class<?>[] {String[].class}));
        llamar(claseMain, arrancar ? "arrancar" : "main", new Class<?>[] {String[].class}, (Object) args);
    }

    /** Llama al método estático {@code clase.metodo(tipos)} de la clase cargada con los mixins. */
    public static Object llamar(String clase, String metodo, Class<?>[] tipos, Object... args) throws Exception {
        Method m = Class.forName(clase, true, cargador()).getMethod(metodo, tipos);
        if (!Modifier.isStatic(m.getModifiers())) throw new NoSuchMethodException(clase + "." + metodo + " no es estático");
        Thread hilo = Thread.currentThread();
        ClassLoader antes = hilo.getContextClassLoader();
        hilo.setContextClassLoader(CARGADOR);
        try {
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception x) throw x;
            if (e.getCause() instanceof Error x) throw x;
            throw e;
        } finally {
            hilo.setContextClassLoader(antes);
        }
    }

    /** El cargador (único) del juego y la mod con los mixins aplicados; arranca Mixin la primera vez. */
    public static synchronized ClassLoader cargador() {
        if (transformador == null) transformador = arrancarMixin();
        return CARGADOR;
    }

    private static IMixinTransformer arrancarMixin() {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configuraciones()) Mixins.addConfiguration(config);
        try {
            // Como Fabric Loader: las fases INIT y DEFAULT, que la biblioteca solo cambia por dentro.
            Method fase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            fase.setAccessible(true);
            fase.invoke(null, MixinEnvironment.Phase.INIT);
            fase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin: no se pudo pasar a la fase DEFAULT", e);
        }
        if (ServicioMixin.fabrica == null) throw new IllegalStateException("Mixin no ofreció su transformador");
        return ServicioMixin.fabrica.createTransformer();
    }

    /** La lista "mixins" de fabric.mod.json (textos u objetos con "config"). */
    static List<String> configuraciones() {
        List<String> lista = new ArrayList<>();
        try (InputStream in = Mezclador.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) return lista;
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!mod.has("mixins")) return lista;
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                lista.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("fabric.mod.json ilegible", e);
        }
        return lista;
    }

    private static boolean compartida(String nombre) {
        for (String p : COMPARTIDAS) {
            if (nombre.startsWith(p) && (p.endsWith(".") || nombre.length() == p.length() || nombre.charAt(p.length()) == '$')) return true;
        }
        return false;
    }

    /** Primero define él mismo (pasando por Mixin) y solo delega lo compartido o lo que no encuentra. */
    private static final class Cargador extends ClassLoader {
        static { registerAsParallelCapable(); }

        Cargador(ClassLoader padre) {
            super("meltevia-mixins", padre);
        }

        @Override
        protected Class<?> loadClass(String nombre, boolean resolver) throws ClassNotFoundException {
            if (compartida(nombre)) return super.loadClass(nombre, resolver);
            synchronized (getClassLoadingLock(nombre)) {
                Class<?> c = findLoadedClass(nombre);
                if (c == null) {
                    byte[] bytes;
                    try {
                        bytes = ServicioMixin.bytes(nombre);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(nombre, e);
                    }
                    if (bytes == null) return super.loadClass(nombre, resolver);
                    if (transformador == null) throw new IllegalStateException("Mixin sin arrancar: " + nombre);
                    bytes = transformador.transformClassBytes(nombre, nombre, bytes);
                    c = defineClass(nombre, bytes, 0, bytes.length, dominio(nombre));
                }
                if (resolver) resolveClass(c);
                return c;
            }
        }

        /** El origen de la clase (su carpeta o jar del class path), como tendría en el juego. */
        private ProtectionDomain dominio(String nombre) {
            String recurso = nombre.replace('.', '/') + ".class";
            URL url = getParent().getResource(recurso);
            if (url == null) return null;
            try {
                String s = url.toString();
                URL origen = s.startsWith("jar:") ? new URL(s.substring(4, s.indexOf("!/")))
                        : new URL(s.substring(0, s.length() - recurso.length()));
                return new ProtectionDomain(new CodeSource(origen, (Certificate[]) null), null, this, null);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
