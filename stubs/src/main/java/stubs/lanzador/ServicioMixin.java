// Parte del lanzador (hace de Fabric Loader): el servicio con el que la biblioteca Mixin servida
// (sponge-mixin) pide al anfitrión los bytes de las clases, las clases cargadas, los recursos
// (configuraciones y refmap) y sus propiedades globales. Se registra en META-INF/services.
package stubs.lanzador;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Serves Mixin as its host service. Class bytes are read unchanged from the class path of this
 * class's own loader, while game classes are loaded through Mezclador.CARGADOR. Global properties
 * live in one static concurrent map keyed by name. The most recent transformer factory that Mixin
 * offers is kept in the static fabrica field. The transformer provider, class tracker and audit
 * trail are all null here.
 */
public class ServicioMixin extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {

    /** La fábrica del transformador que Mixin ofrece al arrancar. */
    static volatile IMixinTransformerFactory fabrica;

    private static final Map<String, Object> PROPIEDADES = new ConcurrentHashMap<>();
    private static final ClassLoader PADRE = ServicioMixin.class.getClassLoader();

    private record Clave(String nombre) implements IPropertyKey {}

    // --- IMixinService ---

    @Override public String getName() { return "MelteVia/Lanzador"; }
    @Override public boolean isValid() { return true; }
    @Override public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_17; }

    @Override
    public void offer(IMixinInternal interno) {
        if (interno instanceof IMixinTransformerFactory f) fabrica = f;
        super.offer(interno);
    }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() {
        return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
    }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String nombre) { return PADRE.getResourceAsStream(nombre); }

    // --- IClassProvider: las clases del juego salen del cargador de los mixins ---

    @SuppressWarnings("deprecation")
    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String nombre) throws ClassNotFoundException { return findClass(nombre, true); }
    @Override public Class<?> findClass(String nombre, boolean iniciar) throws ClassNotFoundException {
        return Class.forName(nombre, iniciar, Mezclador.CARGADOR);
    }
    @Override public Class<?> findAgentClass(String nombre, boolean iniciar) throws ClassNotFoundException {
        return Class.forName(nombre, iniciar, PADRE);
    }

    // --- IClassBytecodeProvider: los bytes tal como están en el class path ---

    @Override public ClassNode getClassNode(String nombre) throws ClassNotFoundException, IOException {
        return getClassNode(nombre, true, 0);
    }
    @Override public ClassNode getClassNode(String nombre, boolean transformar) throws ClassNotFoundException, IOException {
        return getClassNode(nombre, transformar, 0);
    }
    @Override public ClassNode getClassNode(String nombre, boolean transformar, int opciones)
            throws ClassNotFoundException, IOException {
        byte[] bytes = bytes(nombre.replace('/', '.'));
        if (bytes == null) throw new ClassNotFoundException(nombre);
        ClassNode nodo = new ClassNode();
        new ClassReader(bytes).accept(nodo, opciones);
        return nodo;
    }

    /** Bytes de la clase leídos del class path, o null si no está. */
    static byte[] bytes(String nombre) throws IOException {
        try (InputStream in = PADRE.getResourceAsStream(nombre.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // --- IGlobalPropertyService ---

    @Override public IPropertyKey resolveKey(String nombre) { return new Clave(nombre); }
    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey clave) { return (T) PROPIEDADES.get(((Clave) clave).nombre()); }
    @Override public void setProperty(IPropertyKey clave, Object valor) {
        if (valor == null) PROPIEDADES.remove(((Clave) clave).nombre());
        else PROPIEDADES.put(((Clave) clave).nombre(), valor);
    }
    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey clave, T otro) {
        return (T) PROPIEDADES.getOrDefault(((Clave) clave).nombre(), otro);
    }
    @Override public String getPropertyString(IPropertyKey clave, String otro) {
        Object v = PROPIEDADES.get(((Clave) clave).nombre());
        return v == null ? otro : v.toString();
    }
}
