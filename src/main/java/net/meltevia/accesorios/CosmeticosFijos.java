/*
 * Remembers, per key, whether the player's cosmetics are shown or hidden, as read by reflection
 * from the Accessories mod, and puts those values back when they drift. preparar resolves the
 * reflective handles once and loads the saved preferences; after a failure it never retries. On
 * each client tick, while an Accessories screen is open, the current state is compared with the
 * previous tick's snapshot, and any value that changed becomes a preference written to disk. While
 * the screen is closed, every 20th tick corregir pushes the preferences back. informe reports the
 * remembered values, the number of corrections and the current state.
 */
package net.meltevia.accesorios;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * Recuerda qué cosméticos enseña o esconde el jugador en la ventana de
 * Accessories, por casilla, y los repone si cambian fuera de ella.
 * <p>
 * Lo que se cambia con la ventana abierta se guarda en un archivo de
 * configuración; con la ventana cerrada, cada cierto tiempo se comprueba el
 * estado y se vuelve a poner lo recordado.
 */
final class CosmeticosFijos {
    /**
     * Key for the global cosmetics flag; per-slot keys take the form "slot:<container
     * key>:<index>".
     */
    private static final String COSMETICOS = "cosmeticos";

    /**
     * These handles are null until preparar succeeds, so leer and corregir must only be reached
     * after it has returned true.
     */
    private static Method holderDe, mostrados, poner, capacidadDe, contenedores, opciones;
    private static Object propiedad;
    /**
     * Once roto is set, preparar returns false at once, so a single failure turns the feature off
     * for the rest of the session.
     */
    private static boolean listo, roto;

    /** Lo que el jugador eligió, por clave; se guarda en el archivo. */
    private static final Map<String, Boolean> preferido = new HashMap<>();
    /** Lo último que se vio con la ventana abierta, para detectar lo que el
     * jugador cambia en ella. */
    private static Map<String, Boolean> ultimo;
    /**
     * cuenta paces corrections outside the window; corregidas is the running total of values put
     * back, shown by informe.
     */
    private static int cuenta, corregidas;
    private static String error = "";

    private CosmeticosFijos() {}

    static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(CosmeticosFijos::tick);
    }

    private static Path archivo() {
        return FabricLoader.getInstance().getConfigDir().resolve("meltevia-cosmeticos.txt");
    }

    /**
     * The file read has its own try, so a missing or unreadable file leaves the preferences empty
     * but still marks the handles as ready.
     */
    private static boolean preparar() {
        if (listo) return true;
        if (roto) return false;
        try {
            Class<?> h = Class.forName("io.wispforest.accessories.api.AccessoriesHolder");
            holderDe = h.getMethod("get", class_1309.class);
            mostrados = h.getMethod("cosmeticsShown");
            Class<?> p = Class.forName("io.wispforest.accessories.networking.holder.HolderProperty");
            propiedad = p.getField("COSMETIC_PROP").get(null);
            poner = p.getMethod("setData", class_1657.class, Object.class);
            Class<?> cap = Class.forName("io.wispforest.accessories.api.AccessoriesCapability");
            capacidadDe = cap.getMethod("get", class_1309.class);
            contenedores = cap.getMethod("getContainers");
            Class<?> con = Class.forName("io.wispforest.accessories.api.AccessoriesContainer");
            opciones = con.getMethod("renderOptions");
            try {
                for (String linea : Files.readAllLines(archivo())) {
                    // Splitting at the last '=' keeps keys that contain '='. A line with no '=' is
                    // read as the global flag, and parseBoolean turns anything other than "true",
                    // in any case, into false.
                    int i = linea.lastIndexOf('=');
                    if (i > 0) preferido.put(linea.substring(0, i).trim(), Boolean.parseBoolean(linea.substring(i + 1).trim()));
                    else if (!linea.isBlank()) preferido.put(COSMETICOS, Boolean.parseBoolean(linea.trim()));
                }
            } catch (Exception ignorado) {}
            listo = true;
        } catch (Throwable e) {
            roto = true;
            error = e.toString();
        }
        return listo;
    }

    /** Cada cosa y si se muestra. */
    private static Map<String, Boolean> leer(class_1657 jugador) throws Exception {
        Map<String, Boolean> estado = new HashMap<>();
        Object holder = holderDe.invoke(null, jugador);
        if (holder != null) estado.put(COSMETICOS, (Boolean) mostrados.invoke(holder));
        Object capacidad = capacidadDe.invoke(null, jugador);
        // When the holder or the capability is null, its keys are simply left out of the snapshot.
        if (capacidad != null) for (Map.Entry<?, ?> e : ((Map<?, ?>) contenedores.invoke(capacidad)).entrySet()) {
            List<?> lista = (List<?>) opciones.invoke(e.getValue());
            for (int i = 0; i < lista.size(); i++)
                estado.put("slot:" + e.getKey() + ":" + i, (Boolean) lista.get(i));
        }
        return estado;
    }

    /** Repone lo que no está como se recordó. Devuelve cuántas. */
    private static int corregir(class_1657 jugador) throws Exception {
        int hechas = 0;
        Boolean cos = preferido.get(COSMETICOS);
        Object holder = holderDe.invoke(null, jugador);
        // The global flag is only sent when a preference exists and differs from the current
        // value.
        if (cos != null && holder != null && !cos.equals(mostrados.invoke(holder))) {
            poner.invoke(propiedad, jugador, cos);
            hechas++;
        }
        Object capacidad = capacidadDe.invoke(null, jugador);
        if (capacidad == null) return hechas;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) contenedores.invoke(capacidad)).entrySet()) {
            @SuppressWarnings("unchecked")
            List<Boolean> lista = (List<Boolean>) opciones.invoke(e.getValue());
            for (int i = 0; i < lista.size(); i++) {
                Boolean quiere = preferido.get("slot:" + e.getKey() + ":" + i);
                // Slots with no remembered preference are left alone.
                if (quiere != null && !quiere.equals(lista.get(i))) {
                    // The value is written in place into the list that renderOptions returned.
                    lista.set(i, quiere);
                    hechas++;
                }
            }
        }
        return hechas;
    }

    /** Lo recordado, lo repuesto y el estado de ahora, para mostrarlo. */
    static List<String> informe() {
        List<String> lineas = new ArrayList<>();
        class_310 mc = class_310.method_1551();
        if (!preparar()) {
            lineas.add("§cNo se pudo conectar con Accessories: " + error);
            return lineas;
        }
        lineas.add("§7Recordado: §f" + (preferido.isEmpty() ? "nada aún (oculta/muestra algo una vez)" : preferido));
        lineas.add("§7Casillas repuestas: §f" + corregidas);
        try {
            if (mc.field_1724 != null) {
                Map<String, Boolean> ahora = leer(mc.field_1724);
                // Se quitan las casillas visibles de las que no hay nada recordado.
                ahora.keySet().removeIf(k -> !k.equals(COSMETICOS)
                        && !ahora.get(k).equals(Boolean.FALSE) && !preferido.containsKey(k));
                lineas.add("§7Ahora: §f" + ahora);
            }
        } catch (Throwable e) {
            lineas.add("§cError: " + e);
        }
        return lineas;
    }

    private static void guardar() {
        StringBuilder sb = new StringBuilder();
        preferido.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
        // Write errors are ignored, so in that case the preferences live only in memory.
        try { Files.writeString(archivo(), sb.toString()); } catch (Exception ignorado) {}
    }

    private static void tick(class_310 mc) {
        // Clearing the snapshot stops a later session from being compared against stale state.
        if (mc.field_1724 == null) { ultimo = null; return; }
        if (!preparar()) return;
        try {
            boolean enAccessories = mc.field_1755 != null
                    && mc.field_1755.getClass().getName().startsWith("io.wispforest.accessories");
            if (enAccessories) {
                Map<String, Boolean> estado = leer(mc.field_1724);
                // On the first tick with the screen open, ultimo is null, so the state at opening
                // is only recorded and never mistaken for a change made by the player.
                if (ultimo != null && !estado.equals(ultimo)) {
                    boolean cambio = false;
                    for (Map.Entry<String, Boolean> e : estado.entrySet())
                        if (!e.getValue().equals(ultimo.get(e.getKey()))) {
                            preferido.put(e.getKey(), e.getValue());
                            cambio = true;
                        }
                    if (cambio) guardar();
                }
                ultimo = estado;
                return;
            }
            // Fuera de la ventana, cada 20 ticks se repone lo recordado.
            ultimo = null;
            // Corrections run when cuenta reaches 20, 40 and so on, counting only ticks outside
            // the window.
            if (++cuenta % 20 == 0) corregidas += corregir(mc.field_1724);
        } catch (Throwable e) {
            // Any error disables the feature until restart; the message is kept for informe.
            roto = true;
            listo = false;
            error = e.toString();
        }
    }
}
