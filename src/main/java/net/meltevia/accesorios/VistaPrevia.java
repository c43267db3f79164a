package net.meltevia.accesorios;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.meltevia.chat.Fotos;
import net.meltevia.farmers.MelteViaFarmers;
import net.minecraft.class_1664;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_638;
import net.minecraft.class_745;
import net.minecraft.class_8685;

/**
 * El probador: tu personaje, con tu skin, llevando las piezas elegidas.
 * <p>
 * Se dibuja una copia del jugador, no el jugador mismo, para que lo que te
 * pruebas no se vea en el mundo; cada probador tiene la suya, así cada
 * miniatura del catálogo lleva su pieza. Las piezas se las pone Cosmetica a
 * través de {@link Accesorios#preview}.
 */
public final class VistaPrevia {
    /** Si se ven las capas de encima de la skin (pelo, chaqueta, mangas…). */
    public static boolean capas = true;

    /** Los datos de cada pieza para montarla (ver Accesorios.createAccessory), por id. */
    private static final Map<String, JsonObject> datos = new HashMap<>();
    /** Piezas ya montadas, por sus datos. */
    private static final Map<String, Object> montadas = new HashMap<>();
    /** Sube cuando cambian los datos de alguna pieza: los probadores se rehacen. */
    private static int version;
    private static Method modeloDe, horneadoDe;

    /** Giro en grados; 180 mira de frente. */
    public float angle = 165;
    /** 1 = tamaño normal. */
    public float zoom = 1;
    /** Cámara cerca de la pieza en vez del cuerpo entero. */
    public boolean focus;

    private List<String> ids = List.of();
    private List<Object> puestas = List.of();
    private class_745 copia;
    private class_638 mundo;
    private int vista = -1;
    private String error;

    /** Guarda cómo se monta una pieza; los datos traen su «id». */
    public static void registrar(JsonObject a) {
        if (!a.has("id") || a.get("id").isJsonNull()) return;
        JsonObject antes = datos.put(a.get("id").getAsString(), a.deepCopy());
        if (!a.equals(antes)) version++;
    }

    /** Las piezas que lleva; vacía, ninguna. */
    public void select(List<String> nuevos) {
        if (nuevos.equals(ids)) return;
        ids = List.copyOf(nuevos);
        vista = -1;
    }

    public void tick() {
        preparar();
    }

    /** «Arrastra…» si se ve, «Cargando…» mientras llega una pieza; si no, por qué no se puede. */
    public String status() {
        preparar();
        if (copia == null) return "Entra a un mundo para probarte los accesorios.";
        if (error != null) return error;
        for (Object p : puestas) if (!horneada(p)) return "Cargando el accesorio…";
        return "Arrastra para girar";
    }

    public void render(class_332 g, int x, int y, int w, int h) {
        preparar();
        if (copia == null || error != null || w <= 0 || h <= 0) return;
        // Altura (en bloques) que queda en el centro, y cuánta altura cabe en la caja.
        float centro = 0.95f, alto = 2.1f;
        if (focus && !ids.isEmpty() && datos.containsKey(ids.get(0))) {
            JsonObject a = datos.get(ids.get(0));
            switch (a.has("attachment") ? a.get("attachment").getAsString() : "") {
                case "head" -> { centro = 1.72f; alto = 0.8f; }
                case "body", "right_arm", "left_arm" -> { centro = 1.1f; alto = 1.0f; }
                case "right_leg", "left_leg" -> { centro = 0.4f; alto = 0.95f; }
                default -> { }
            }
        }
        Quaternionf giro = new Quaternionf().rotateZ((float) Math.PI).rotateY((float) Math.toRadians(angle));
        g.method_44379(x, y, x + w, y + h);
        Fotos.ocultarNombres = true; // el modelo, sin su placa de nombre
        try {
            class_490.method_48472(g, x + w / 2f, y + h / 2f, h / alto * zoom, new Vector3f(0, centro, 0),
                    giro, new Quaternionf(), copia);
        } finally {
            Fotos.ocultarNombres = false;
            g.method_44380();
        }
    }

    /** Hace la copia del jugador si falta y le pone lo elegido si cambió. */
    private void preparar() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            copia = null;
            return;
        }
        if (copia == null || mundo != mc.field_1687) {
            mundo = mc.field_1687;
            copia = copia(mc);
            vista = -1;
        }
        if (vista == version) return;
        vista = version;
        error = null;
        puestas = List.of();
        if (!Accesorios.disponible()) {
            error = "Motor 3D no disponible";
            return;
        }
        List<Object> lista = new ArrayList<>();
        boolean sinVista = false;
        try {
            for (String id : ids) {
                JsonObject a = datos.get(id);
                if (a == null) { sinVista = true; continue; }
                // Capas y élitros no son accesorios: aquí no se ven.
                if (si(a, "capa") || si(a, "elitros")) continue;
                String clave = a.toString();
                Object pieza = montadas.get(clave);
                if (pieza == null) {
                    if (montadas.size() > 256) montadas.clear();
                    montadas.put(clave, pieza = Accesorios.createAccessory(a));
                }
                lista.add(pieza);
            }
            if (lista.isEmpty() && !ids.isEmpty()) {
                error = sinVista ? "Esta pieza no tiene vista previa." : "Las capas y los élitros no se ven en el probador.";
                return;
            }
            Accesorios.preview(copia, lista);
            puestas = lista;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Throwable causa = e.getCause() != null ? e.getCause() : e;
            error = "No se pudo probar: " + (causa.getMessage() != null ? causa.getMessage() : causa.toString());
            MelteViaFarmers.LOG.warn("Accesorios: no se pudo probar {}: {}", ids, causa.toString());
        }
    }

    /** Otro jugador con tu nombre y tu skin, que no está en el mundo. */
    private static class_745 copia(class_310 mc) {
        GameProfile perfil = new GameProfile(UUID.randomUUID(), mc.field_1724.method_7334().getName());
        return new class_745(mc.field_1687, perfil) {
            @Override
            public class_8685 method_52814() {
                class_310 m = class_310.method_1551();
                return m.field_1724 != null ? m.field_1724.method_52814() : super.method_52814();
            }

            @Override
            public boolean method_7348(class_1664 parte) {
                class_310 m = class_310.method_1551();
                return capas && m.field_1724 != null && m.field_1724.method_7348(parte);
            }
        };
    }

    private static boolean si(JsonObject a, String k) {
        return a.has(k) && a.get(k).isJsonPrimitive() && a.get(k).getAsBoolean();
    }

    /** Si Cosmetica ya tiene el modelo de la pieza listo para pintar. */
    private static boolean horneada(Object pieza) {
        try {
            if (modeloDe == null) {
                modeloDe = pieza.getClass().getMethod("getModel");
                horneadoDe = modeloDe.getReturnType().getMethod("getBakedModel");
            }
            return horneadoDe.invoke(modeloDe.invoke(pieza)) != null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return true; // sin saberlo, no se deja el probador cargando para siempre
        }
    }
}
