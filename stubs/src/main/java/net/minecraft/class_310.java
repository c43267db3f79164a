// Stand-in de Minecraft: class_310 (MinecraftClient). Un único cliente (method_1551) con las piezas que
// la mod lee; setScreen abre y cierra pantallas como el juego; las tareas de method_18858/execute
// se hacen en el siguiente tick del hilo del juego. Sin ventana ni dibujo.
package net.minecraft;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instancia;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** keyboard */
    public final class_309 field_1774 = new class_309(this);
    /** crosshairTarget: lo que mira el jugador (null = nada). */
    public class_239 field_1765;
    /** runDirectory: la carpeta de trabajo. */
    public final File field_1697 = new File(".");
    /** Último fotograma dibujado por {@link #fotograma} (solo del stand-in). */
    public class_332 ultimoFotograma;

    private final Thread hilo;
    private final ConcurrentLinkedQueue<Runnable> tareas = new ConcurrentLinkedQueue<>();
    private final class_1041 ventana = new class_1041();
    private final class_1144 sonidos = new class_1144();
    private final class_1060 texturas = new class_1060();
    private final class_374 avisos = new class_374();
    private final class_1071 pieles = new class_1071();
    private final class_4599 buffers = new class_4599();
    private final class_898 renderizadores = new class_898();
    private class_320 sesion = new class_320("Jugador", UUID.nameUUIDFromBytes("OfflinePlayer:Jugador".getBytes()));
    private class_634 red;
    private class_642 servidor;

    /** Crea el cliente en el hilo actual, que pasa a ser el hilo del juego. */
    public class_310() {
        this.hilo = Thread.currentThread();
        this.field_1772 = new class_327(id -> new class_377(id), false);
        instancia = this;
    }

    /** getInstance (lo crea la primera vez). */
    public static synchronized class_310 method_1551() {
        if (instancia == null) new class_310();
        return instancia;
    }

    /** getSession */
    public class_320 method_1548() { return sesion; }
    /** getNetworkHandler (null fuera de un mundo) */
    public class_634 method_1562() { return red; }
    /** getSoundManager */
    public class_1144 method_1483() { return sonidos; }
    /** getTextureManager */
    public class_1060 method_1531() { return texturas; }
    /** getToastManager */
    public class_374 method_1566() { return avisos; }
    /** getWindow */
    public class_1041 method_22683() { return ventana; }
    /** getSkinProvider */
    public class_1071 method_1582() { return pieles; }
    /** getBufferBuilders */
    public class_4599 method_22940() { return buffers; }
    /** getEntityRenderDispatcher */
    public class_898 method_1561() { return renderizadores; }
    /** getCurrentServerEntry */
    public class_642 method_1558() { return servidor; }
    /** getFramebuffer */
    public class_276 method_1522() { return new class_276(ventana.method_4480(), ventana.method_4507()); }
    /** isInSingleplayer */
    public boolean method_1542() { return false; }
    /** getCameraEntity */
    public class_1297 method_1560() { return field_1724; }

    /** isOnThread */
    public boolean method_18854() {
        return Thread.currentThread() == hilo;
    }

    /** send: la tarea se hace en el próximo tick. */
    public void method_18858(Runnable r) {
        tareas.add(r);
    }

    /** execute: ya si se está en el hilo del juego; si no, en el próximo tick. */
    @Override
    public void execute(Runnable r) {
        if (method_18854()) r.run();
        else tareas.add(r);
    }

    /** setScreen */
    public void method_1507(class_437 pantalla) {
        class_437 vieja = field_1755;
        if (vieja != null) {
            class_437.alQuitar.accept(vieja);
            vieja.method_25432();
        }
        field_1755 = pantalla;
        if (pantalla != null) {
            class_304.method_1437();
            pantalla.method_25423(this, ventana.method_4486(), ventana.method_4502());
        }
    }

    /** tick: hace las tareas pendientes y el tick de la pantalla abierta. */
    public void method_1574() {
        Runnable r;
        while ((r = tareas.poll()) != null) r.run();
        class_437 pantalla = field_1755;
        if (pantalla != null) {
            pantalla.method_25393();
            class_437.despuesDelTick.accept(pantalla);
        }
        avisos.tick();
    }

    // ------------------------------------------------------------------ solo del stand-in

    /** Fija la sesión (nombre y UUID) antes de que arranque la mod (solo del stand-in). */
    public void sesion(String nombre, UUID uuid) {
        sesion = new class_320(nombre, uuid);
    }

    /** Entra en un mundo con un jugador local (nombre y UUID) y la dirección del servidor. */
    public void unirse(String nombre, UUID uuid, String direccion) {
        sesion = new class_320(nombre, uuid);
        field_1687 = new class_638();
        field_1724 = new class_746(field_1687, new com.mojang.authlib.GameProfile(uuid, nombre));
        field_1687.anadir(field_1724);
        red = new class_634(this);
        red.anadirJugador(new class_640(field_1724.method_7334()));
        servidor = direccion == null ? null : new class_642(direccion, direccion);
    }

    /** Sale del mundo. */
    public void salir() {
        method_1507(null);
        field_1724 = null;
        field_1687 = null;
        red = null;
        servidor = null;
        field_1765 = null;
    }

    /** Cambia el tamaño (escalado) de la ventana y avisa a la pantalla abierta. */
    public void tamano(int ancho, int alto) {
        ventana.tamano(ancho, alto);
        if (field_1755 != null) field_1755.method_25410(this, ancho, alto);
    }

    /** Dibuja un fotograma de la pantalla abierta con el ratón en (mx, my) y lo guarda en ultimoFotograma. */
    public class_332 fotograma(int mx, int my, float delta) {
        class_332 g = new class_332(this, buffers.method_23000());
        if (field_1755 != null) field_1755.method_47413(g, mx, my, delta);
        ultimoFotograma = g;
        return g;
    }
}
