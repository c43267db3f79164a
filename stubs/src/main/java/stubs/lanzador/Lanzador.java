// Stand-in del lado del juego: hace lo que Fabric Loader y el cliente de Minecraft hacen por esta mod
// y nada más. Lee fabric.mod.json del classpath, crea cada entrada "client" y llama a
// onInitializeClient(), dispara el registro de comandos de cliente, entra en un mundo con un jugador
// local, dispara JOIN y después hace ticks y lee líneas de la entrada estándar (ver README).
package stubs.lanzador;

import com.cobblemon.mod.common.client.Simulador;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_634;
import net.minecraft.class_742;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.class_9779;

public final class Lanzador {
    private static final String USO = "uso: Lanzador [--nombre NOMBRE] [--uuid UUID] [--servidor DIRECCION]"
            + " [--ventana ANCHOxALTO] [--sin-cobblemon] [--mod ID]...";
    private static final String LINEAS = "/comando · tecla J|ctrl+F|chat · chat TEXTO · pantalla · clic [derecho] X Y"
            + " · clic [derecho] TEXTO · rueda N [X Y] · arrastrar X1 Y1 X2 Y2 · soltar RUTA · escribir TEXTO"
            + " · tick [N] · esperar MS · cobblemon … · mundo … · salir";

    private final class_310 mc;
    private final CommandDispatcher<FabricClientCommandSource> comandos = new CommandDispatcher<>();
    private final FabricClientCommandSource origen;
    private int ratonX, ratonY;

    private Lanzador(class_310 mc) {
        this.mc = mc;
        this.origen = new FabricClientCommandSource(mc);
    }

    /** Punto de entrada: vuelve a cargar esta clase con el cargador que aplica las mixins (Mezclador)
     *  y llama a su {@link #arrancar(String[])}. */
    public static void main(String[] args) throws Exception {
        Mezclador.lanzar(Lanzador.class.getName(), args);
        System.exit(0);   // la mod deja hilos propios (presencia, Discord...) que no terminan solos
    }

    /** Arranca con las líneas de la entrada estándar. */
    public static void arrancar(String[] args) throws Exception {
        arrancar(args, new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Arranca la mod, entra en el mundo y atiende las líneas de {@code entrada} hasta "salir" o el final. */
    public static void arrancar(String[] args, Reader entrada) throws Exception {
        String nombre = "Steve";
        UUID uuid = null;
        String servidor = "localhost";
        int[] ventana = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            boolean hayValor = i + 1 < args.length;
            switch (a) {
                case "--nombre" -> nombre = valor(args, ++i, hayValor);
                case "--uuid" -> uuid = UUID.fromString(valor(args, ++i, hayValor));
                case "--servidor" -> servidor = valor(args, ++i, hayValor);
                case "--ventana" -> ventana = Arrays.stream(valor(args, ++i, hayValor).split("x"))
                        .mapToInt(Integer::parseInt).toArray();
                case "--sin-cobblemon" -> FabricLoader.getInstance().ponerMod("cobblemon", false);
                case "--mod" -> FabricLoader.getInstance().ponerMod(valor(args, ++i, hayValor), true);
                default -> throw new IllegalArgumentException("opción desconocida «" + a + "»\n" + USO);
            }
        }
        if (uuid == null) uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + nombre).getBytes(StandardCharsets.UTF_8));

        class_310 mc = new class_310();
        mc.sesion(nombre, uuid);
        if (ventana != null) mc.tamano(ventana[0], ventana[1]);
        Lanzador l = new Lanzador(mc);
        l.enganchar();
        l.iniciarMod();
        ClientCommandRegistrationCallback.EVENT.invoker().register(l.comandos, null);

        mc.unirse(nombre, uuid, servidor);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.method_1562(), new PacketSender() {}, mc);
        l.tick(1);
        decir("listo: " + nombre + " (" + uuid + ") en " + servidor + ". Líneas: " + LINEAS);
        l.atender(new BufferedReader(entrada));
    }

    private static String valor(String[] args, int i, boolean hay) {
        if (!hay) throw new IllegalArgumentException("falta el valor de " + args[i - 1] + "\n" + USO);
        return args[i];
    }

    private static void decir(String s) {
        System.out.println("[lanzador] " + s);
        System.out.flush();
    }

    // ------------------------------------------------------------------ arranque

    /** Los ganchos de pantalla del stand-in de Minecraft disparan los eventos de Fabric. */
    private void enganchar() {
        class_437.antesDeIniciar = ScreenEvents::reiniciar;
        class_437.despuesDeIniciar = s -> ScreenEvents.AFTER_INIT.invoker()
                .afterInit(s.field_22787, s, s.field_22789, s.field_22790);
        class_437.despuesDelTick = s -> ScreenEvents.afterTick(s).invoker().afterTick(s);
        class_437.alQuitar = s -> ScreenEvents.remove(s).invoker().onRemove(s);
    }

    /** Crea cada entrada "client" de fabric.mod.json en orden y la inicia; las teclas registradas pasan
     *  a las opciones. Una entrada que no está en el classpath se salta con un aviso. */
    private void iniciarMod() throws IOException {
        ClassLoader cargador = Lanzador.class.getClassLoader();
        URL url = cargador.getResource("fabric.mod.json");
        if (url == null) throw new IllegalStateException("no hay fabric.mod.json en el classpath");
        JsonObject mod;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            String clase = e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString();
            try {
                ClientModInitializer inicio = (ClientModInitializer) Class.forName(clase, true, cargador)
                        .getDeclaredConstructor().newInstance();
                inicio.onInitializeClient();
                decir("entrada iniciada: " + clase);
            } catch (ClassNotFoundException | NoClassDefFoundError falta) {
                decir("entrada sin cargar: " + clase + " (falta " + falta.getMessage() + ")");
            } catch (Throwable t) {
                decir("entrada con error: " + clase + ": " + t);
                t.printStackTrace();
            }
        }
        Set<class_304> todas = new LinkedHashSet<>(Arrays.asList(mc.field_1690.field_1839));
        todas.addAll(KeyBindingHelper.registradas());
        mc.field_1690.field_1839 = todas.toArray(new class_304[0]);
    }

    // ------------------------------------------------------------------ bucle

    private void atender(BufferedReader lector) throws IOException {
        String linea;
        while ((linea = lector.readLine()) != null) {
            linea = linea.strip();
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            if (linea.equals("salir")) break;
            try {
                orden(linea);
            } catch (Throwable t) {
                decir("error en «" + linea + "»: " + t);
                t.printStackTrace();
            }
        }
        salir();
    }

    private void orden(String linea) throws InterruptedException {
        int esp = linea.indexOf(' ');
        String verbo = esp < 0 ? linea : linea.substring(0, esp);
        String resto = esp < 0 ? "" : linea.substring(esp + 1).strip();
        if (linea.startsWith("/")) {
            comando(linea.substring(1));
            tick(1);
            return;
        }
        switch (verbo) {
            case "tecla" -> tecla(resto);
            case "chat" -> chat(resto);
            case "pantalla" -> pantalla();
            case "clic" -> clic(resto);
            case "escribir" -> escribir(resto);
            case "rueda" -> rueda(resto);
            case "arrastrar" -> arrastrar(resto);
            case "soltar" -> soltar(resto);
            case "tick" -> tick(resto.isEmpty() ? 1 : Integer.parseInt(resto));
            case "esperar" -> esperar(Long.parseLong(resto));
            case "cobblemon" -> cobblemon(resto);
            case "mundo" -> Mundo.orden(mc, resto, this::tick);
            default -> decir("no entiendo «" + linea + "». Líneas: " + LINEAS);
        }
    }

    private void salir() {
        class_634 red = mc.method_1562();
        if (red != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(red, mc);
        mc.salir();
        decir("fin");
    }

    // ------------------------------------------------------------------ ticks y fotogramas

    /** n ticks del cliente; cada uno termina con END_CLIENT_TICK y un fotograma. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            mc.method_1574();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            fotograma();
        }
    }

    /** Espera haciendo ticks a 20 por segundo (para las respuestas de la web). */
    private void esperar(long ms) throws InterruptedException {
        long fin = System.currentTimeMillis() + ms;
        do {
            tick(1);
            Thread.sleep(Math.max(0, Math.min(50, fin - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < fin);
    }

    /** Dibuja un fotograma: mundo (eventos), HUD y, encima, la pantalla abierta. */
    private void fotograma() {
        class_332 g = new class_332(mc, mc.method_22940().method_23000());
        if (mc.field_1687 != null) {
            class_4184 camara = new class_4184();
            if (mc.field_1724 != null) camara.seguir(mc.field_1724);
            class_4587 pila = new class_4587();
            class_4597.class_4598 buffers = mc.method_22940().method_23000();
            buffers.textos.clear();
            class_897.nombresDibujados.clear();
            WorldRenderContext ctx = new WorldRenderContext() {
                @Override public class_4184 camera() { return camara; }
                @Override public class_4587 matrixStack() { return pila; }
                @Override public class_4597 consumers() { return buffers; }
            };
            class_898 d = mc.method_1561();   // los demás jugadores, con su nombre flotante encima
            class_243 c = camara.method_19326();
            for (class_742 j : mc.field_1687.method_18456()) {
                if (j != mc.field_1724 && d.method_3950(j, new class_4604(), c.field_1352, c.field_1351, c.field_1350))
                    d.method_3954(j, j.method_23317() - c.field_1352, j.method_23318() - c.field_1351,
                            j.method_23321() - c.field_1350, j.method_36454(), 0f, pila, buffers, 0xF000F0);
            }
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(ctx);
            WorldRenderEvents.END.invoker().onEnd(ctx);
            if (!mc.field_1690.field_1842) HudRenderCallback.EVENT.invoker().onHudRender(g, class_9779.FIJO);
        }
        class_437 p = mc.field_1755;
        if (p != null) {
            p.method_47413(g, ratonX, ratonY, 0f);
            ScreenEvents.afterRender(p).invoker().afterRender(p, g, ratonX, ratonY, 0f);
        }
        mc.ultimoFotograma = g;
    }

    // ------------------------------------------------------------------ líneas

    /** Lo que mandaría el servidor de Cobblemon (Simulador): pc · pvp NOMBRE [dobles] · salvaje ESPECIE NIVEL
     *  · debilitado NOMBRE · gana NOMBRE · mensaje TEXTO · terminar · reto NOMBRE · equipo [ESPECIE NIVEL]...
     *  (cambia el equipo; sin especies lo deja vacío). */
    private void cobblemon(String resto) {
        String[] a = resto.split("\\s+", 2);
        String arg = a.length > 1 ? a[1].strip() : "";
        switch (a[0]) {
            case "pc" -> Simulador.abrirPC();
            case "pvp" -> Simulador.combatePvP(arg.split("\\s+")[0], arg.endsWith(" dobles"));
            case "salvaje" -> Simulador.combateSalvaje(arg.split("\\s+")[0], Integer.parseInt(arg.split("\\s+")[1]));
            case "debilitado" -> Simulador.debilitado(arg);
            case "gana" -> Simulador.gana(arg);
            case "mensaje" -> Simulador.mensajes(class_2561.method_43470(arg));
            case "terminar" -> Simulador.terminar();
            case "reto" -> Simulador.reto(arg);
            case "equipo" -> {   // el equipo pasa a ser esas especies (ESPECIE NIVEL ...); sin nada, vacío
                List<com.cobblemon.mod.common.pokemon.Pokemon> huecos = com.cobblemon.mod.common.client.CobblemonClient
                        .INSTANCE.getStorage().getParty().getSlots();
                String[] e = arg.isEmpty() ? new String[0] : arg.split("\\s+");
                for (int i = 0; i < huecos.size(); i++) {
                    JsonObject o = new JsonObject();
                    if (2 * i + 1 < e.length) {
                        o.addProperty("especie", e[2 * i]);
                        o.addProperty("nivel", Integer.parseInt(e[2 * i + 1]));
                    }
                    huecos.set(i, o.size() == 0 ? null : com.cobblemon.mod.common.Datos.pokemon(o, UUID.randomUUID()));
                }
            }
            default -> decir("cobblemon: pc · pvp NOMBRE [dobles] · salvaje ESPECIE NIVEL · debilitado NOMBRE"
                    + " · gana NOMBRE · mensaje TEXTO · terminar · reto NOMBRE · equipo [ESPECIE NIVEL]...");
        }
        tick(1);
    }

    /** Un comando de cliente si su primera palabra es de uno; si no, va al servidor. */
    private void comando(String texto) {
        int esp = texto.indexOf(' ');
        String raiz = esp < 0 ? texto : texto.substring(0, esp);
        if (comandos.getRoot().getChild(raiz) == null) {
            if (mc.method_1562() != null) mc.method_1562().method_45730(texto);
            return;
        }
        try {
            comandos.execute(texto, origen);
        } catch (CommandSyntaxException e) {
            origen.sendError(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            origen.sendError(class_2561.method_43470("Error al ejecutar el comando: " + e));
            e.printStackTrace();
        }
    }

    /** Una línea de chat del juego que llega: pasa por los eventos y se ve si la dejan pasar. */
    private void chat(String texto) {
        class_2561 mensaje = class_2561.method_43470(texto);
        if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(mensaje, false)) {
            if (mc.field_1724 != null) mc.field_1724.method_7353(mensaje, false);
            else System.out.println("[chat] " + texto);
        }
        tick(1);
    }

    /** "J", "ctrl+F", "shift+TAB", "esc", o el nombre de un atajo ("chat" = key.meltevia.chat). */
    private void tecla(String texto) {
        List<String> partes = new ArrayList<>(Arrays.asList(texto.split("\\+")));
        String nombre = partes.remove(partes.size() - 1).strip();
        int mods = 0;
        List<Integer> mantenidas = new ArrayList<>();
        for (String m : partes) {
            switch (m.strip().toLowerCase(Locale.ROOT)) {
                case "ctrl", "control" -> { mods |= 2; mantenidas.add(341); }
                case "shift", "mayus" -> { mods |= 1; mantenidas.add(340); }
                case "alt" -> { mods |= 4; mantenidas.add(342); }
                default -> { decir("modificador desconocido «" + m + "»"); return; }
            }
        }
        class_304 atajo = atajo(nombre);
        int codigo = atajo != null ? atajo.field_1655.method_1444() : codigo(nombre);
        if (atajo == null && codigo < 0) {
            decir("no conozco la tecla «" + nombre + "»");
            return;
        }
        class_3675.pulsadas.addAll(mantenidas);
        try {
            class_437 p = mc.field_1755;
            if (codigo >= 0 && p != null) {
                if (ScreenKeyboardEvents.allowKeyPress(p).invoker().allowKeyPress(p, codigo, 0, mods))
                    p.method_25404(codigo, 0, mods);
                char c = caracter(nombre, mods);   // como GLFW: tras la tecla imprimible llega su carácter
                if (c != 0 && mc.field_1755 != null) mc.field_1755.method_25400(c, mods);
                class_437 q = mc.field_1755;
                if (q != null && ScreenKeyboardEvents.allowKeyRelease(q).invoker().allowKeyRelease(q, codigo, 0, mods))
                    q.method_16803(codigo, 0, mods);
                tick(1);
            } else if (codigo < 0) {
                atajo.pulsar();   // atajo sin tecla asignada: se pulsa él solo
                tick(1);
            } else {
                class_3675.class_306 k = class_3675.method_15985(codigo, 0);
                class_304.method_1416(k, true);
                class_304.method_1420(k);
                tick(1);
                class_304.method_1416(k, false);
            }
        } finally {
            mantenidas.forEach(class_3675.pulsadas::remove);
        }
    }

    /** El carácter que GLFW manda con la tecla (0 si no manda ninguno: teclas sin letra, Ctrl o Alt). */
    private static char caracter(String nombre, int mods) {
        if ((mods & 6) != 0) return 0;
        if (nombre.equalsIgnoreCase("space") || nombre.equalsIgnoreCase("espacio")) return ' ';
        if (nombre.length() != 1 || nombre.charAt(0) < 32) return 0;
        char c = nombre.charAt(0);
        return (mods & 1) != 0 ? Character.toUpperCase(c) : Character.toLowerCase(c);
    }

    private static class_304 atajo(String nombre) {
        for (class_304 k : class_304.todas()) {
            String clave = k.method_1431();
            if (clave.equalsIgnoreCase(nombre) || clave.equalsIgnoreCase("key.meltevia." + nombre)) return k;
        }
        return null;
    }

    private static final Map<String, String> ALIAS = Map.ofEntries(Map.entry("esc", "escape"),
            Map.entry("intro", "enter"), Map.entry("espacio", "space"), Map.entry("borrar", "backspace"),
            Map.entry("supr", "delete"), Map.entry("arriba", "up"), Map.entry("abajo", "down"),
            Map.entry("izquierda", "left"), Map.entry("derecha", "right"), Map.entry("inicio", "home"),
            Map.entry("fin", "end"), Map.entry("repag", "page_up"), Map.entry("avpag", "page_down"));

    /** Código GLFW de una tecla por su carácter o su nombre (escape, enter, page_up, kp_enter, f1...). */
    private static int codigo(String nombre) {
        if (nombre.length() == 1) {
            char c = Character.toUpperCase(nombre.charAt(0));
            if (c >= 32 && c <= 96) return c;
        }
        String n = nombre.toLowerCase(Locale.ROOT);
        n = ALIAS.getOrDefault(n, n);
        if (n.startsWith("kp_")) n = "keypad." + n.substring(3);
        class_3675.class_306 k = class_3675.method_15981("key.keyboard." + n.replace('_', '.'));
        return k == class_3675.field_16237 ? -1 : k.method_1444();
    }

    private void escribir(String texto) {
        class_437 p = mc.field_1755;
        if (p == null) {
            decir("no hay pantalla abierta");
            return;
        }
        for (char c : texto.toCharArray()) p.method_25400(c, 0);
        tick(1);
    }

    /** "clic [derecho] X Y" en ese punto; "clic [derecho] TEXTO" en el centro del botón o del texto dibujado
     *  que lo lleva. Antes se dibuja un fotograma con el ratón encima, como en el juego. */
    private void clic(String texto) {
        int boton = texto.startsWith("derecho ") ? 1 : 0;
        if (boton == 1) texto = texto.substring(8).strip();
        class_437 p = mc.field_1755;
        if (p == null) {
            decir("no hay pantalla abierta");
            return;
        }
        int[] punto = punto(p, texto);
        if (punto == null) return;
        pulsarBoton(mover(punto[0], punto[1]), boton);
        soltarBoton(boton);
        tick(1);
    }

    /** "X Y" o el centro del botón o texto con esa etiqueta; null (y aviso) si no está. */
    private int[] punto(class_437 p, String texto) {
        String[] xy = texto.split("\\s+");
        if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+"))
            return new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
        int[] punto = buscar(p, texto);
        if (punto == null) decir("no encuentro «" + texto + "» en la pantalla");
        return punto;
    }

    /** Lleva el ratón a (x, y): la pantalla recibe mouseMoved y se dibuja un fotograma; da la pantalla abierta. */
    private class_437 mover(int x, int y) {
        ratonX = x;
        ratonY = y;
        if (mc.field_1755 != null) mc.field_1755.method_16014(x, y);
        fotograma();
        return mc.field_1755;
    }

    private void pulsarBoton(class_437 p, int boton) {
        if (p != null && ScreenMouseEvents.allowMouseClick(p).invoker().allowMouseClick(p, ratonX, ratonY, boton))
            p.method_25402(ratonX, ratonY, boton);
    }

    private void soltarBoton(int boton) {
        class_437 q = mc.field_1755;
        if (q != null && ScreenMouseEvents.allowMouseRelease(q).invoker().allowMouseRelease(q, ratonX, ratonY, boton))
            q.method_25406(ratonX, ratonY, boton);
    }

    /** "rueda N [X Y]": N pasos de rueda (positivo hacia arriba) donde está el ratón o en (X, Y). */
    private void rueda(String texto) {
        String[] a = texto.split("\\s+");
        class_437 p = mc.field_1755;
        if (p == null) {
            decir("no hay pantalla abierta");
            return;
        }
        if (a.length == 3) p = mover(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
        double v = Double.parseDouble(a[0]);
        if (p != null && ScreenMouseEvents.allowMouseScroll(p).invoker().allowMouseScroll(p, ratonX, ratonY, 0, v))
            p.method_25401(ratonX, ratonY, 0, v);
        tick(1);
    }

    /** "arrastrar X1 Y1 X2 Y2": pulsa en (X1, Y1), mueve el ratón en pasos de como mucho 8 px hasta
     *  (X2, Y2) (la pantalla recibe mouseDragged) y suelta allí. Sin fotogramas en medio: el asa de
     *  las ventanas pregunta a GLFW si el botón sigue pulsado, y aquí GLFW no tiene ventana. */
    private void arrastrar(String texto) {
        int[] c = Arrays.stream(texto.split("\\s+")).mapToInt(Integer::parseInt).toArray();
        if (mc.field_1755 == null) {
            decir("no hay pantalla abierta");
            return;
        }
        pulsarBoton(mover(c[0], c[1]), 0);
        int pasos = Math.max(1, Math.max(Math.abs(c[2] - c[0]), Math.abs(c[3] - c[1])) / 8);
        for (int i = 1; i <= pasos && mc.field_1755 != null; i++) {
            int x0 = ratonX, y0 = ratonY, x = c[0] + (c[2] - c[0]) * i / pasos, y = c[1] + (c[3] - c[1]) * i / pasos;
            mc.field_1755.method_16014(x, y);
            mc.field_1755.method_25403(x, y, 0, x - x0, y - y0);
            ratonX = x;
            ratonY = y;
        }
        soltarBoton(0);
        tick(1);
    }

    /** "soltar RUTA": un archivo soltado sobre la ventana (filesDragged de la pantalla abierta). */
    private void soltar(String ruta) {
        class_437 p = mc.field_1755;
        if (p == null) decir("no hay pantalla abierta");
        else p.method_29638(List.of(java.nio.file.Path.of(ruta).toAbsolutePath()));
        tick(1);
    }

    /** Primero igual (sin mayúsculas ni formato), luego contenido; botones antes que textos. */
    private int[] buscar(class_437 p, String buscado) {
        String b = buscado.strip().toLowerCase(Locale.ROOT);
        class_332 g = mc.ultimoFotograma;
        for (int pasada = 0; pasada < 2; pasada++) {
            for (class_364 e : p.method_25396()) {
                if (!(e instanceof class_339 w) || w instanceof class_342 || !w.field_22764) continue;
                if (coincide(w.method_25369().getString(), b, pasada))
                    return new int[]{w.method_46426() + w.method_25368() / 2, w.method_46427() + w.method_25364() / 2};
            }
            if (g != null) for (class_332.Texto t : g.textos)
                if (coincide(t.texto(), b, pasada)) return new int[]{t.centroX(), t.centroY()};
        }
        return null;
    }

    private static boolean coincide(String texto, String buscado, int pasada) {
        String t = class_124.method_539(texto).strip().toLowerCase(Locale.ROOT);
        return pasada == 0 ? t.equals(buscado) : t.contains(buscado);
    }

    /** La pantalla abierta y lo que dibujó el último fotograma (también el HUD). */
    private void pantalla() {
        class_437 p = mc.field_1755;
        System.out.println(p == null ? "[pantalla] ninguna"
                : "[pantalla] " + p.getClass().getName() + " (" + p.field_22789 + "x" + p.field_22790 + ")");
        class_332 g = mc.ultimoFotograma;
        if (g != null) {
            g.textos.forEach(t -> System.out.println("  " + t));
            g.objetos.forEach(o -> System.out.println("  " + o));
            // Las texturas repetidas (fondos en mosaico) van en una línea con cuántas son.
            Map<String, List<class_332.Textura>> porId = new LinkedHashMap<>();
            for (class_332.Textura t : g.texturas) porId.computeIfAbsent(String.valueOf(t.id()), k -> new ArrayList<>()).add(t);
            porId.values().forEach(ts -> System.out.println("  " + ts.get(0) + (ts.size() > 1 ? " ×" + ts.size() : "")));
            g.ayudas.forEach(a -> System.out.println("  " + a));
            mc.method_22940().method_23000().textos.forEach(t -> System.out.println("  " + t));
        }
        if (p != null) {
            for (class_364 e : p.method_25396()) {
                if (!(e instanceof class_339 w) || !w.field_22764) continue;
                String caja = String.format("(%d,%d) %dx%d", w.method_46426(), w.method_46427(), w.method_25368(),
                        w.method_25364());
                if (w instanceof class_342 campo) {
                    System.out.println("  campo " + caja + " \"" + campo.method_1882() + "\""
                            + (campo.method_25370() ? " [foco]" : ""));
                } else {
                    System.out.println("  " + (w instanceof class_4185 ? "boton " : "widget " + w.getClass().getSimpleName() + " ")
                            + caja + " \"" + class_124.method_539(w.method_25369().getString()) + "\""
                            + (w.field_22763 ? "" : " [inactivo]"));
                }
            }
        }
        System.out.println("[fin pantalla]");
        System.out.flush();
    }
}
