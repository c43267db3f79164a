/*
 * Client entry point. It loads the config and registers two key bindings, the commands, an
 * end-of-tick handler, HUD, world and screen render hooks, and a server-join handler. The
 * abrir…Pronto methods only set the static pending fields. The tick handler reads them and opens
 * each requested screen only when no screen is open, clearing the field first. It then calls every
 * module's tick in a fixed order. On each join, the modules are reset and some work is deferred
 * through mc.execute.
 */
package net.meltevia.farmers;

import net.meltevia.chat.Stickers;
import net.meltevia.chat.screen.PantallaRevisarStickers;
import net.meltevia.farmers.ui.PantallaColores;
import net.meltevia.farmers.ui.PestanasMod;
import net.meltevia.tienda.AvisosTienda;
import net.meltevia.tienda.Perfil;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * meltevia · mod para farmers (cliente).
 */
public class MelteViaFarmers implements ClientModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("MelteVia");

    private static class_304 teclaAbrir;
    private static class_304 teclaTienda;
    /** Pantalla que hay que abrir en cuanto no haya ninguna: las teclas y
     *  comandos pueden llamar en pleno chat o inventario, y no se abre
     *  pantalla sobre pantalla. */
    private static boolean abrirPendiente = false;
    private static boolean tiendaPendiente = false;
    private static boolean coloresPendiente = false;
    /**
     * -1 means nothing is pending, and any value of 0 or more is the section passed to
     * Perfil.abrir.
     */
    private static int perfilPendiente = -1;
    private static boolean clanPendiente = false;
    private static boolean revisarStickersPendiente = false;
    /**
     * Static and never reset, so after the first join it stays true for as long as the game runs.
     */
    private static boolean avisoMostrado = false;

    @Override
    public void onInitializeClient() {
        // Loaded first because later code reads it: Config.url in the startup log and
        // Config.vinculado on join.
        Config.cargar();

        // Keyboard binding with J as its default key.
        teclaAbrir = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.meltevia.abrir",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J,
                "category.meltevia"));

        // Tienda del mod: sin tecla asignada; quien quiera se la pone en Controles.
        teclaTienda = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.meltevia.tienda",
                class_3675.class_307.field_1668,
                class_3675.field_16237.method_1444(),
                "category.meltevia"));
        Atajos.registrar();

        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> Comandos.registrar(dispatcher));

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Solo sin pantalla abierta: abrir una encima cerraría el chat o el
            // inventario de golpe.
            while (teclaAbrir.method_1436()) {
                // The loop consumes every queued press, even while a screen is open, so those
                // presses are dropped rather than deferred.
                if (mc.field_1755 == null) mc.method_1507(new PantallaMateriales());
            }
            while (teclaTienda.method_1436()) {
                if (mc.field_1755 == null) PestanasMod.abrir(PestanasMod.Cual.TIENDA);
            }
            // Aperturas pedidas que esperan a que no haya otra pantalla.
            if (abrirPendiente && mc.field_1755 == null) {
                // The checks run in this fixed order and each one re-reads the open screen, so
                // when several requests are pending, the later ones wait for a tick with no
                // screen.
                abrirPendiente = false;
                mc.method_1507(new PantallaMateriales());
            }
            if (clanPendiente && mc.field_1755 == null) {
                clanPendiente = false;
                PestanasMod.abrir(PestanasMod.Cual.CLAN);
            }
            if (perfilPendiente >= 0 && mc.field_1755 == null) {
                // The section is copied before the field is reset to -1, so the request is cleared
                // but its value still reaches Perfil.abrir.
                int seccion = perfilPendiente;
                perfilPendiente = -1;
                Perfil.abrir(seccion, null);
            }
            if (coloresPendiente && mc.field_1755 == null) {
                coloresPendiente = false;
                mc.method_1507(new PantallaColores());
            }
            if (revisarStickersPendiente && mc.field_1755 == null) {
                revisarStickersPendiente = false;
                mc.method_1507(new PantallaRevisarStickers(null));
            }
            if (tiendaPendiente && mc.field_1755 == null) {
                tiendaPendiente = false;
                PestanasMod.abrir(PestanasMod.Cual.TIENDA);
            }
            // Module ticks run every tick, whether or not a screen is open, and always after the
            // pending openings.
            Notificador.tick(mc);
            AvisosTienda.tick(mc);
            Anuncios.tick(mc);
            Entregas.tick(mc);
            Acceso.tick();
            AvisoPuntos.tick(mc);
            Stickers.tick(mc);
            AvisoVersion.tick(mc);
            Atajos.tick(mc);
            Marcadores.tick(mc);
        });

        // Avisos de entregas en el HUD, y también encima de las pantallas de contenedor.
        HudRenderCallback.EVENT.register((g, tiempo) -> Entregas.renderHud(g, false));
        // Markers are drawn during world rendering, after entities.
        WorldRenderEvents.AFTER_ENTITIES.register(Marcadores::dibujar);
        ScreenEvents.AFTER_INIT.register((mc, pantalla, ancho, alto) -> {
            // Entregas is told about every screen that initializes, not only containers.
            Entregas.pantallaAbierta(pantalla);
            // La pantalla de contenedor se dibuja encima del HUD: aviso propio
            // después de ella.
            if (pantalla instanceof class_465) {
                // The hook is attached to each container screen instance when it initializes, so
                // the overlay is drawn after that screen.
                ScreenEvents.afterRender(pantalla).register((p, g, mx, my, tick) ->
                        Entregas.renderHud(g, true));
            }
        });
        ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> {
            Notificador.reiniciar();
            AvisosTienda.reiniciar();
            Anuncios.reiniciar();
            AvisoPuntos.reiniciar();
            Stickers.reiniciar();
            AvisoVersion.reiniciar();
            // De fondo, cada vez que se entra a un servidor.
            mc.execute(Actualizador::alEntrar);
            // Deferred onto the client thread, the same way as the updater step above.
            mc.execute(Entregas::cargarTolva);
            mc.execute(Acceso::reiniciar);
            // El mensaje de enlazado: una vez por arranque, si este Minecraft
            // aún no está vinculado.
            if (!Config.vinculado() && !avisoMostrado) {
                avisoMostrado = true;
                mc.execute(() -> Mensajes.info("Escribe /bd para conectar este Minecraft con los farmers del clan."));
            }
        });
        // These run once at startup, while Acceso.reiniciar and Actualizador.alEntrar run on every
        // join.
        Acceso.comprobar();
        Actualizador.arrancar();

        LOG.info("MelteVia {} listo (web: {})", version(), Config.url());
    }

    /**
     * This only sets a flag and can be called from a command or a key press at any time. The
     * screen opens on a later tick.
     */
    public static void abrirPantallaPronto() {
        abrirPendiente = true;
    }

    public static void abrirTiendaPronto() {
        tiendaPendiente = true;
    }

    public static void abrirClanPronto() {
        clanPendiente = true;
    }

    public static void abrirRevisarStickersPronto() {
        revisarStickersPendiente = true;
    }

    public static void abrirColoresPronto() {
        coloresPendiente = true;
    }

    /**
     * A negative section behaves as if nothing was requested, because the tick handler checks for
     * 0 or more.
     */
    public static void abrirPerfilPronto(int seccion) {
        perfilPendiente = seccion;
    }

    public static class_304 teclaAbrir() {
        return teclaAbrir;
    }

    /**
     * Returns "?" when no mod container has the id meltevia. AvisoVersion.comparar parses a
     * non-numeric part as 0, so any web version with a positive number in it counts as newer.
     */
    public static String version() {
        return FabricLoader.getInstance().getModContainer("meltevia")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
    }
}
