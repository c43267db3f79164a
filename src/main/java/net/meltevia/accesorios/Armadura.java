package net.meltevia.accesorios;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.authlib.GameProfile;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Red;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.class_922;

/**
 * Aparta los accesorios de un jugador hacia fuera cuando lleva armadura, para
 * que no queden tapados por ella.
 * <p>
 * Cuánto se apartan se saca del ítem equipado en cada hueco. Cada variante
 * apartada se prepara una vez, en segundo plano; mientras no esté lista, el
 * accesorio se dibuja igual que siempre.
 */
final class Armadura {
    /** Grosor de una pieza de armadura de vanilla. */
    private static final float VANILLA = 1.15F;
    /** Grosor de los pantalones de vanilla. */
    private static final float VANILLA_PANTALON = 0.65F;
    /** Grosor supuesto para las piezas de otros mods. */
    private static final float DE_MOD = 3.15F;

    /** Variantes ya hechas, por accesorio y nivel. */
    private static final Map<String, Object> listas = new HashMap<>();
    /**
     * Keys already sent for preparing. A key stays here even if preparing it fails, so each
     * variant is requested at most once.
     */
    private static final Set<String> pedidas = new HashSet<>();
    /**
     * Players in the current world by UUID, rebuilt every tick. ajustar only pushes accessories
     * for players found here.
     */
    private static final Map<UUID, class_1657> jugadores = new HashMap<>();

    private static Method modeloDe, horneado, jsonDe, creadorDe, desplazamientoDe, textura, crearModelo;
    private static Constructor<?> accesorio;
    private static Class<?> proveedor;

    private Armadura() {}

    /**
     * With no world loaded the map stays empty, so ajustar hands back every list unchanged.
     */
    static void tick(class_310 mc) {
        jugadores.clear();
        if (mc.field_1687 == null) return;
        for (class_1657 p : mc.field_1687.method_18456()) jugadores.put(p.method_5667(), p);
    }

    /**
     * Sustituye cada accesorio por su variante apartada de la armadura si ya
     * está lista; si no, deja el original.
     */
    static List<Object> ajustar(UUID id, List<Object> accesorios, List<JsonObject> datos) {
        // An unknown player gets the very same list back.
        class_1657 p = jugadores.get(id);
        if (p == null) return accesorios;
        float casco = grosor(p, class_1304.field_6169);
        float pecho = grosor(p, class_1304.field_6174);
        float piernas = grosor(p, class_1304.field_6172);
        float pies = grosor(p, class_1304.field_6166);
        // Nothing worn in any slot: the same list is returned and no variant is requested.
        if (pecho == 0 && piernas == 0 && pies == 0 && casco == 0) return accesorios;
        // Parts are forced visible only for worn slots. Leggings and boots both count for the
        // legs.
        mostrarPartes(p, casco > 0, pecho > 0, piernas > 0 || pies > 0);
        List<Object> out = new ArrayList<>(accesorios.size());
        for (int i = 0; i < accesorios.size(); i++) {
            // datos is read by the same index as accesorios, so both lists must be in the same
            // order and datos at least as long.
            JsonObject a = datos.get(i);
            // An accessory without an attachment falls to default and is never pushed. Head
            // accessories are never pushed either, even under a helmet.
            float d = switch (a.has("attachment") ? a.get("attachment").getAsString() : "") {
                case "head" -> 0;
                case "body" -> Math.max(pecho, piernas);
                case "right_arm", "left_arm" -> pecho;
                case "right_leg", "left_leg" -> Math.max(pies, piernas);
                default -> 0;
            };
            // A zero distance keeps the original object.
            out.add(d == 0 ? accesorios.get(i) : (Object) variante(accesorios.get(i), a, d));
        }
        return out;
    }

    /**
     * Lo que el ítem del hueco aparta los accesorios de la piel del jugador.
     * Los ítems de otros mods se suponen más gruesos.
     */
    private static float grosor(class_1657 p, class_1304 hueco) {
        class_1799 it = p.method_6118(hueco);
        if (it.method_7960()) return 0;
        class_2960 id = class_7923.field_41178.method_10221(it.method_7909());
        // Any item outside the "minecraft" namespace gets DE_MOD, even if it is not armour.
        if (!"minecraft".equals(id.method_12836())) return DE_MOD;
        // A vanilla item only counts if it is armour for this very slot. Any other vanilla item
        // pushes nothing.
        if (it.method_7909() instanceof class_1738 a && a.method_7685() == hueco)
            return hueco == class_1304.field_6172 ? VANILLA_PANTALON : VANILLA;
        return 0;
    }

    private static Object variante(Object original, JsonObject a, float d) {
        String id = a.get("id").getAsString();
        // The key carries the distance in hundredths: d = 0.65 gives "<id>_bd65". Each thickness
        // is therefore its own variant.
        String clave = id + "_bd" + Math.round(d * 100);
        Object lista = listas.get(clave);
        // A finished variant is only used once its model is baked. Until then the original is
        // drawn.
        if (lista != null) return estaHorneado(lista) ? lista : original;
        if (pedidas.add(clave)) preparar(clave, original, a, d);
        return original;
    }

    /**
     * Qué partes del modelo estaban escondidas la última vez que se dibujó al
     * propio jugador con armadura, y cuándo.
     */
    static volatile String diagnostico = "";
    /**
     * Zero means nothing has been recorded yet. informe checks for this.
     */
    static volatile long diagnosticoEn;

    private static void mostrarPartes(class_1657 p, boolean cabeza, boolean torso, boolean piernas) {
        try {
            class_897<? super class_1657> renderer = class_310.method_1551().method_1561().method_3953(p);
            // If the renderer or its model is not of the expected types, nothing is changed.
            if (!(renderer instanceof class_922<?, ?> lr)
                    || !(lr.method_4038() instanceof class_572<?> m)) return;
            // Solo se apunta para el propio jugador.
            boolean yo = p == class_310.method_1551().field_1724;
            if (yo) {
                // The snapshot is taken before the parts are forced visible, so it shows what was
                // hidden.
                diagnostico = "cabeza " + (m.field_3398.field_3665 ? "visible" : "ESCONDIDA")
                        + " \u00b7 torso " + (m.field_3391.field_3665 ? "visible" : "ESCONDIDO")
                        + " \u00b7 brazos " + (m.field_3401.field_3665 && m.field_27433.field_3665 ? "visibles" : "ESCONDIDOS")
                        + " \u00b7 piernas " + (m.field_3392.field_3665 && m.field_3397.field_3665 ? "visibles" : "ESCONDIDAS");
                diagnosticoEn = System.currentTimeMillis();
            }
            // Parts are only switched on here, never off. Slots without armour keep whatever state
            // they had.
            if (cabeza) m.field_3398.field_3665 = true;
            if (torso) {
                m.field_3391.field_3665 = true;
                m.field_3401.field_3665 = m.field_27433.field_3665 = true;
            }
            if (piernas) m.field_3392.field_3665 = m.field_3397.field_3665 = true;
        } catch (RuntimeException | LinkageError ignored) {
            // Un fallo aquí no debe tumbar el render del jugador.
        }
    }

    /** Qué lleva puesto el jugador en cada hueco y cuánto aparta los accesorios. */
    static List<String> informe(class_1657 p) {
        List<String> out = new ArrayList<>();
        for (class_1304 h : new class_1304[] {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166 }) {
            class_1799 it = p.method_6118(h);
            out.add(switch (h) {
                case field_6169 -> "Cabeza"; case field_6174 -> "Pecho"; case field_6172 -> "Piernas"; default -> "Pies";
            } + ": " + (it.method_7960() ? "nada"
                    : class_7923.field_41178.method_10221(it.method_7909()) + " (" + it.method_7909().getClass().getSimpleName()
                    + ") \u00b7 se aparta " + grosor(p, h) + " px"));
        }
        out.add(diagnosticoEn == 0
                ? "Partes: aún no se han dibujado tus accesorios con armadura (ponte en 3.ª persona con F5)."
                : "Partes antes de mostrarlas (hace " + (System.currentTimeMillis() - diagnosticoEn) / 1000
                        + " s): " + diagnostico);
        return out;
    }

    private static boolean estaHorneado(Object acc) {
        // Any reflective failure counts as not baked, so the original keeps being drawn.
        try { return horneado.invoke(modeloDe.invoke(acc)) != null; }
        catch (ReflectiveOperationException | RuntimeException e) { return false; }
    }

    /** Baja el modelo, lo ensancha y lo registra en el hilo del juego. */
    private static void preparar(String clave, Object original, JsonObject a, float d) {
        // Si hay demasiadas variantes, se empieza de cero.
        if (listas.size() > 600) listas.clear();
        class_310 mc = class_310.method_1551();
        String url = a.get("model").getAsString();
        // The download runs off the game thread. listas is only written inside mc.execute, back on
        // the game thread.
        Red.cliente().sendAsync(HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(30)).GET().build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
            .thenApply(r -> {
                // Any status other than 200 fails the future. The failure is logged below and no
                // variant is stored.
                if (r.statusCode() != 200) throw new IllegalStateException("HTTP " + r.statusCode());
                JsonObject m = JsonParser.parseString(r.body()).getAsJsonObject();
                empujar(m, a, d);
                return m.toString().getBytes(StandardCharsets.UTF_8);
            })
            .whenComplete((bytes, error) -> mc.execute(() -> {
                if (error != null) {
                    MelteViaFarmers.LOG.warn("Accesorios: no se pudo preparar «{}» para la armadura: {}", clave, error.toString());
                    return;
                }
                // The level passed to crear is d in hundredths, the same number as in the key
                // suffix.
                try { listas.put(clave, crear(clave, original, a, bytes, Math.round(d * 100))); }
                catch (ReflectiveOperationException | RuntimeException e) {
                    MelteViaFarmers.LOG.warn("Accesorios: no se pudo crear «{}» para la armadura", clave, e);
                }
            }));
    }

    /** Aparta d píxeles hacia fuera los elementos del modelo que sobresalen de la parte del cuerpo. */
    static void empujar(JsonObject modelo, JsonObject a, float d) {
        // A missing offset counts as zeros, and only the first three values are read.
        JsonArray off = a.has("offset") ? a.getAsJsonArray("offset") : new JsonArray();
        float[] o = new float[3];
        for (int i = 0; i < 3 && i < off.size(); i++) o[i] = off.get(i).getAsFloat();
        String zona = a.get("attachment").getAsString();
        // Centro de la parte del cuerpo en coordenadas del modelo, según su desplazamiento.
        float[] c = { 8 - o[0], (zona.equals("head") ? 4 : 6) - o[1], 8 - o[2] };
        // Media anchura de la parte del cuerpo en cada eje.
        float[] h = zona.equals("head") ? new float[] { 4, 4, 4 }
                : zona.equals("body") ? new float[] { 4, 6, 2 } : new float[] { 2, 6, 2 };
        // A model without elements is left untouched.
        if (!modelo.has("elements")) return;

        for (JsonElement e : modelo.getAsJsonArray("elements")) {
            JsonObject el = e.getAsJsonObject();
            JsonArray desde = el.getAsJsonArray("from"), hasta = el.getAsJsonArray("to");
            JsonArray origen = el.has("rotation") && el.getAsJsonObject("rotation").has("origin")
                    ? el.getAsJsonObject("rotation").getAsJsonArray("origin") : null;
            for (int eje = 0; eje < 3; eje++) {
                float a1 = desde.get(eje).getAsFloat(), b1 = hasta.get(eje).getAsFloat();
                // ra and rb are the element's lower and upper edges on this axis, relative to the
                // centre.
                float ra = Math.min(a1, b1) - c[eje], rb = Math.max(a1, b1) - c[eje];
                float da = 0, db = 0;
                // Wholly beyond a face, the element moves by d on both edges. Example: body z
                // 10.5..11 is 2.5..3 from centre; with d = 1.15 it becomes 11.65..12.15.
                if (ra >= h[eje]) { da = db = d; }
                else if (rb <= -h[eje]) { da = db = -d; }
                else { // la atraviesa: se mueve cada lado que sobresale
                    if (rb > h[eje]) db = d;
                    if (ra < -h[eje]) da = -d;
                }
                // The shift meant for the lower edge goes to whichever of from/to holds it.
                boolean alReves = a1 > b1; // from y to pueden venir al revés
                desde.set(eje, new JsonPrimitive(limitar(a1 + (alReves ? db : da))));
                hasta.set(eje, new JsonPrimitive(limitar(b1 + (alReves ? da : db))));
                // Si el elemento se desplaza entero, su pivote de giro va con él.
                if (origen != null && da == db && da != 0) origen.set(eje, new JsonPrimitive(origen.get(eje).getAsFloat() + da));
            }
        }
    }

    /**
     * Moved coordinates are kept within -16..32. Rotation origins are not limited.
     */
    private static float limitar(float v) { return Math.max(-16, Math.min(32, v)); }

    private static Object crear(String clave, Object original, JsonObject a, byte[] bytes, int nivel) throws ReflectiveOperationException {
        // The reflective lookups are done together on the first call only.
        if (accesorio == null) {
            Class<?> cm = Class.forName("cc.cosmetica.core.api.CosmeticaModel");
            Class<?> acc = Class.forName("cc.cosmetica.core.api.Accessory");
            proveedor = Class.forName("cc.cosmetica.core.api.CosmeticaModel$InputStreamSupplier");
            textura = cm.getMethod("textureId", String.class);
            crearModelo = cm.getMethod("getOrCreateModel", String.class, String.class, String.class,
                    proveedor, String.class, int.class, int.class);
            horneado = cm.getMethod("getBakedModel");
            modeloDe = acc.getMethod("getModel");
            jsonDe = acc.getMethod("getJsonObject");
            creadorDe = acc.getMethod("getCreator");
            desplazamientoDe = acc.getMethod("getOffset");
            accesorio = acc.getConstructor(Class.forName("gg.cloaks.javaclient.model.Accessory"),
                    GameProfile.class, OptionalInt.class, boolean.class, cm, class_243.class);
        }
        // Each open returns a fresh stream over the same bytes, so the model can be read more than
        // once.
        Object fuente = Proxy.newProxyInstance(proveedor.getClassLoader(), new Class<?>[] { proveedor }, (p, m, args) ->
                switch (m.getName()) {
                    case "open" -> new ByteArrayInputStream(bytes);
                    case "equals" -> p == args[0];
                    case "hashCode" -> System.identityHashCode(p);
                    default -> "MelteViaArmadura";
                });
        String tex = a.get("texture").getAsString();
        // Without animation data, ticksPerFrame defaults to 0 and frames to 1.
        int ticks = a.has("ticksPerFrame") ? a.get("ticksPerFrame").getAsInt() : 0;
        int frames = a.has("frames") ? a.get("frames").getAsInt() : 1;
        String texId = (String) textura.invoke(null, tex);
        // Clave y textura propias para cada nivel.
        Object nuevoModelo = crearModelo.invoke(null, clave, "textures", texId + "_bd" + nivel, fuente, tex, ticks, frames);
        Optional<?> creador = (Optional<?>) creadorDe.invoke(original);
        // The new accessory reuses the original's JSON, creator and offset; only the model
        // differs.
        return accesorio.newInstance(jsonDe.invoke(original), creador.orElse(null), OptionalInt.empty(),
                false, nuevoModelo, desplazamientoDe.invoke(original));
    }
}
