/*
 * Connects an optional cosmetics mod to a web service. When that mod is present, it registers a
 * proxy manager once. On each client tick it then asks the server what the local player and up to
 * 79 other players have equipped, builds a proxy cosmetics object for each player, and applies it
 * to them. Three maps hold the shared state: cosmetics stores one proxy per player, snapshots
 * keeps the last JSON seen so unchanged players are skipped, and accessories caches built items by
 * their JSON. A generation counter voids in-flight responses whenever clear runs. preview reuses
 * the same pieces for one entity through a second manager.
 */
package net.meltevia.accesorios;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Config;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_745;

public final class Accesorios implements ClientModInitializer {
    /**
     * containsKey doubles as the manager's canManage answer, and a missing key makes getCosmetics
     * return none.
     */
    private static final Map<UUID, Object> cosmetics = new HashMap<>();
    /**
     * Last equipped-array JSON text per player. The same text on the next poll skips the rebuild
     * for that player.
     */
    private static final Map<UUID, String> snapshots = new HashMap<>();
    /**
     * Built cloak, elytra and accessory objects, keyed by their item JSON; cloak and elytra keys
     * carry a capa| or elitros| prefix. Entries are shared across players and polls, and the whole
     * map is emptied once it passes 512 entries after a poll.
     */
    private static final Map<String, Object> accessories = new HashMap<>();
    /**
     * manager stays null when setup fails, which disponible reports and tick checks. none is the
     * NONE object that every proxy falls back to.
     */
    private static Object manager, none;
    private static Class<?> managerType, cosmeticsType;
    private static Method update;
    /**
     * nextPoll is the earliest time, in milliseconds, for the next request. lastSuccess is when a
     * response was last applied, with 0 meaning none since the last clear.
     */
    private static long nextPoll, lastSuccess;
    /**
     * busy blocks a second request while one is in flight. avisado limits the player-update
     * warning to a single log entry.
     */
    private static boolean busy, avisado;
    /**
     * Increased by clear, so a response tagged with an older value is ignored.
     */
    private static int generation;
    /**
     * Last seen url|token pair. A different pair triggers clear on the next tick.
     */
    private static String identity = "";
    /**
     * Preview proxies keyed by entity. Weak keys let an entry go once nothing else references the
     * entity.
     */
    private static final Map<Object, Object> previews = new WeakHashMap<>();
    private static Object previewManager;
    /**
     * Looked up from the class of the first tab-list entry and reused for all later ones.
     */
    private static Method updateInfo;

    public static boolean disponible() { return manager != null; }
    /**
     * Zeroing nextPoll lets the next tick send a request at once, unless one is already in flight.
     */
    public static void refrescar() { nextPoll = 0; }

    @Override
    public void onInitializeClient() {
        // Without the mod nothing is registered, manager stays null and disponible returns false.
        if (!FabricLoader.getInstance().isModLoaded("cosmetica-core")) return;
        try {
            managerType = Class.forName("cc.cosmetica.core.api.CosmeticManager");
            cosmeticsType = Class.forName("cc.cosmetica.core.api.Cosmetics");
            none = Class.forName("cc.cosmetica.core.api.NoneCosmetics").getField("NONE").get(null);
            // The proxy answers only canManage and getCosmetics, reading the UUID through the
            // argument's getId method. Every other interface method returns null.
            manager = Proxy.newProxyInstance(managerType.getClassLoader(), new Class<?>[]{managerType},
                    (proxy, m, args) -> {
                        if (m.getDeclaringClass() == Object.class) return objectMethod(proxy, m, args);
                        if (!m.getName().equals("canManage") && !m.getName().equals("getCosmetics")) return null;
                        UUID id = (UUID) args[0].getClass().getMethod("getId").invoke(args[0]);
                        return m.getName().equals("canManage") ? cosmetics.containsKey(id) : cosmetics.getOrDefault(id, none);
                    });
            // Registered with priority value -1000. preview registers its own manager with -2000.
            Class.forName("cc.cosmetica.core.api.CosmeticManagers")
                    .getMethod("registerCosmeticManager", int.class, managerType).invoke(null, -1000, manager);
            // Matched by name only, so if several overloads exist, whichever comes last in
            // getMethods is kept.
            for (Method m : cosmeticsType.getMethods()) if (m.getName().equals("updateCosmetics")) update = m;
            if (update == null) throw new NoSuchMethodException("Cosmetics.updateCosmetics");
            ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> clear(mc));
            ClientTickEvents.END_CLIENT_TICK.register(Accesorios::tick);
            MelteViaFarmers.LOG.info("Accesorios: puente Cosmetica disponible");
        } catch (ReflectiveOperationException | LinkageError e) {
            manager = null;
            MelteViaFarmers.LOG.error("No se pudo iniciar el puente de accesorios Cosmetica", e);
        }
    }

    /**
     * Handles Object methods that reach a proxy. equals compares identity, hashCode is the
     * identity hash, and any other method, such as toString, returns a fixed label.
     */
    private static Object objectMethod(Object proxy, Method m, Object[] args) {
        return switch (m.getName()) {
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            default -> "MelteViaAccessories";
        };
    }

    /**
     * Runs on disconnect and when the url|token pair changes. After wiping all maps it still
     * pushes to current players, so each one loses the manager.
     */
    private static void clear(class_310 mc) {
        // Voids any request still in flight; its callback then returns before touching busy or the
        // maps.
        generation++;
        busy = false;
        nextPoll = 0;
        lastSuccess = 0;
        cosmetics.clear();
        snapshots.clear();
        accessories.clear();
        updatePlayers(mc);
    }

    private static void updatePlayers(class_310 mc) {
        if (mc.field_1687 == null || update == null) return;
        for (class_742 p : mc.field_1687.method_18456()) {
            // Players with an entry get the bridge manager; all others get null in its place.
            Object m = cosmetics.containsKey(p.method_5667()) ? manager : null;
            try {
                // Remote players get their cosmetics through their tab-list entry
                if (p instanceof class_745 && mc.method_1562() != null) {
                    class_640 info = mc.method_1562().method_2871(p.method_5667());
                    // A remote player without a tab-list entry is skipped this round.
                    if (info == null) continue;
                    if (updateInfo == null) updateInfo = info.getClass().getMethod("cosmeticacore$updateCosmetics", managerType);
                    updateInfo.invoke(info, m);
                } else {
                    update.invoke(null, p, m);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                if (!avisado) {
                    avisado = true;
                    MelteViaFarmers.LOG.warn("No se pudo actualizar el accesorio de un jugador", e);
                }
            }
        }
    }

    private static void tick(class_310 mc) {
        // Placed before every early return below, so Armadura ticks even when unlinked or when the
        // cosmetics mod is missing.
        Armadura.tick(mc);
        String current = Config.url() + "|" + Config.token();
        if (!identity.equals(current)) {
            identity = current;
            clear(mc);
        }
        if (mc.field_1687 == null || mc.field_1724 == null || !Config.vinculado() || manager == null) return;
        long now = System.currentTimeMillis();
        // Drop stale cosmetics when the server has not answered for a minute
        if (lastSuccess != 0 && now - lastSuccess > 60_000 && !cosmetics.isEmpty()) {
            cosmetics.clear();
            snapshots.clear();
            updatePlayers(mc);
        }
        // Only one request is ever in flight, and a new one starts no sooner than 15 seconds after
        // the previous one started.
        if (busy || now < nextPoll) return;
        busy = true;
        nextPoll = now + 15_000;
        int requestGeneration = generation;
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        // The local player's UUID always comes first. It is followed by the 79 other players with
        // the smallest method_5858 value against the local player, for at most 80 UUIDs.
        ids.add(mc.field_1724.method_5667().toString());
        mc.field_1687.method_18456().stream().filter(p -> p != mc.field_1724)
                .sorted(Comparator.comparingDouble(p -> p.method_5858(mc.field_1724)))
                .limit(79).forEach(p -> ids.add(p.method_5667().toString()));
        body.add("uuids", ids);
        // postUnaVez completes with a response in its handled failure cases, so this callback runs
        // through mc.execute and releases busy. A stale generation returns early because clear has
        // already reset busy.
        AccesoriosApi.postUnaVez("accesorios_jugadores", body).thenAccept(r -> mc.execute(() -> {
            if (requestGeneration != generation) return;
            busy = false;
            // A failed response keeps the current cosmetics and leaves lastSuccess unchanged, so
            // the 60-second drop above can still fire.
            if (!r.ok()) return;
            try {
                JsonObject players = r.json().getAsJsonObject("jugadores");
                Set<UUID> visible = new HashSet<>();
                for (var entry : players.entrySet()) {
                    // A key that is not a UUID, or a value that is not an array, throws into the
                    // catch below. That skips updatePlayers and lastSuccess for the whole
                    // response.
                    UUID id = UUID.fromString(entry.getKey());
                    visible.add(id);
                    JsonArray equipped = entry.getValue().getAsJsonArray();
                    String snapshot = equipped.toString();
                    // Unchanged JSON keeps the existing proxy, and the id still counts as visible.
                    if (snapshot.equals(snapshots.get(id))) continue;
                    if (equipped.isEmpty()) {
                        cosmetics.remove(id);
                    } else {
                        List<Object> list = new ArrayList<>();
                        List<JsonObject> data = new ArrayList<>();
                        Object cloak = null, elytra = null;
                        // Only the first item flagged elitros and the first flagged capa are used,
                        // and later ones are skipped. An item flagged with both counts as elytra.
                        // Every other item becomes an accessory, kept in response order.
                        for (JsonElement element : equipped) {
                            JsonObject item = element.getAsJsonObject();
                            String key = item.toString();
                            if (item.has("elitros") && item.get("elitros").getAsBoolean()) {
                                if (elytra == null) {
                                    elytra = accessories.get("elitros|" + key);
                                    if (elytra == null) accessories.put("elitros|" + key, elytra = createCloak(item));
                                }
                            } else if (item.has("capa") && item.get("capa").getAsBoolean()) {
                                if (cloak == null) {
                                    cloak = accessories.get("capa|" + key);
                                    if (cloak == null) accessories.put("capa|" + key, cloak = createCloak(item));
                                }
                            } else {
                                Object accessory = accessories.get(key);
                                if (accessory == null) accessories.put(key, accessory = createAccessory(item));
                                list.add(accessory);
                                data.add(item);
                            }
                        }
                        // Copied into effectively final locals so the proxy lambda can capture
                        // them.
                        Object capa = cloak, elitros = elytra;
                        // getAccessories recomputes through Armadura.ajustar on every call.
                        // enqueue runs its task at once on the calling thread. Any other method is
                        // forwarded to none.
                        Object value = Proxy.newProxyInstance(cosmeticsType.getClassLoader(), new Class<?>[]{cosmeticsType},
                                (p, m, args) -> {
                                    if (m.getDeclaringClass() == Object.class) return objectMethod(p, m, args);
                                    if (capa != null && m.getName().equals("getCloak")) return Optional.of(capa);
                                    if (elitros != null && m.getName().equals("getElytra")) return Optional.of(elitros);
                                    if (m.getName().equals("getAccessories")) return Armadura.ajustar(id, list, data);
                                    if (m.getName().equals("enqueue")) { ((Runnable) args[0]).run(); return null; }
                                    return m.invoke(none, args);
                                });
                        cosmetics.put(id, value);
                    }
                    snapshots.put(id, snapshot);
                }
                // Players missing from this response lose their proxy and snapshot.
                cosmetics.keySet().retainAll(visible);
                snapshots.keySet().retainAll(visible);
                // The cache is emptied whole rather than trimmed. Proxies already built keep the
                // objects they captured.
                if (accessories.size() > 512) accessories.clear();
                lastSuccess = System.currentTimeMillis();
                updatePlayers(mc);
            } catch (ReflectiveOperationException | RuntimeException e) {
                MelteViaFarmers.LOG.warn("No se pudieron cargar los accesorios del clan", e);
            }
        }));
    }

    /**
     * getMethod needs the exact declared parameter type, so setters taking a boxed Integer or
     * Boolean are looked up with those classes, not int or boolean.
     */
    private static void set(Object target, String method, Class<?> type, Object value) throws ReflectiveOperationException {
        target.getClass().getMethod(method, type).invoke(target, value);
    }

    /**
     * Needs the string fields id, nombre and texture and the numeric fields frames and
     * ticksPerFrame. A missing key makes Gson's get return null, so the call throws. Flags are set
     * to 0, and the result is converted through ImageCosmetic.fromAPI.
     */
    static Object createCloak(JsonObject item) throws ReflectiveOperationException {
        Class<?> type = Class.forName("gg.cloaks.javaclient.model.AnimatedTextureCosmetic");
        Object cosmetic = type.getConstructor().newInstance();
        set(cosmetic, "setId", String.class, item.get("id").getAsString());
        set(cosmetic, "setName", String.class, item.get("nombre").getAsString());
        set(cosmetic, "setTexture", String.class, item.get("texture").getAsString());
        set(cosmetic, "setFlags", Integer.class, 0);
        set(cosmetic, "setFrames", BigDecimal.class, item.get("frames").getAsBigDecimal());
        set(cosmetic, "setTicksPerFrame", BigDecimal.class, item.get("ticksPerFrame").getAsBigDecimal());
        return Class.forName("cc.cosmetica.core.api.ImageCosmetic").getMethod("fromAPI", type).invoke(null, cosmetic);
    }

    static Object createAccessory(JsonObject item) throws ReflectiveOperationException {
        Class<?> accessoryType = Class.forName("gg.cloaks.javaclient.model.Accessory");
        Class<?> outfitType = Class.forName("gg.cloaks.javaclient.model.OutfitAccessory");
        Object accessory = accessoryType.getConstructor().newInstance();
        // Builds setter names from field names: id becomes setId, model becomes setModel and
        // texture becomes setTexture.
        for (String name : List.of("id", "model", "texture")) {
            set(accessory, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class, item.get(name).getAsString());
        }
        set(accessory, "setName", String.class, item.get("nombre").getAsString());
        set(accessory, "setFlags", Integer.class, 0);
        set(accessory, "setFrames", BigDecimal.class, item.get("frames").getAsBigDecimal());
        set(accessory, "setTicksPerFrame", BigDecimal.class, item.get("ticksPerFrame").getAsBigDecimal());
        set(accessory, "setUsesUvRotations", Boolean.class, item.get("usesUvRotations").getAsBoolean());
        Class<?> attachment = Class.forName("gg.cloaks.javaclient.model.Accessory$AttachmentEnum");
        // The attachment string is mapped to an enum constant through fromValue.
        Object zone = attachment.getMethod("fromValue", String.class).invoke(null, item.get("attachment").getAsString());
        set(accessory, "setAttachment", attachment, zone);
        Object outfit = outfitType.getConstructor().newInstance();
        set(outfit, "setAccessory", accessoryType, accessory);
        set(outfit, "setUuid", String.class, UUID.randomUUID().toString());
        set(outfit, "setFlags", Integer.class, -1);
        set(outfit, "setMirrored", Boolean.class, false);
        List<BigDecimal> offset = new ArrayList<>();
        // offset must be a JSON array of numbers, and each one becomes a BigDecimal.
        for (JsonElement value : item.getAsJsonArray("offset")) offset.add(value.getAsBigDecimal());
        set(outfit, "setOffset", List.class, offset);
        return Class.forName("cc.cosmetica.core.api.Accessory").getMethod("fromOutfitAccessory", outfitType).invoke(null, outfit);
    }

    /**
     * Shows the given list on one entity. It stores a proxy in previews, registers a second
     * manager once on first use, then polls the entity and updates it with that manager. Throws
     * IllegalStateException when the bridge is absent.
     */
    static void preview(class_1309 entity, List<Object> list) throws ReflectiveOperationException {
        if (!disponible()) throw new IllegalStateException("Motor 3D no disponible");
        Object value = Proxy.newProxyInstance(cosmeticsType.getClassLoader(), new Class<?>[]{cosmeticsType},
                (p, m, args) -> {
                    if (m.getDeclaringClass() == Object.class) return objectMethod(p, m, args);
                    if (m.getName().equals("getAccessories")) return list;
                    if (m.getName().equals("enqueue")) { ((Runnable) args[0]).run(); return null; }
                    return m.invoke(none, args);
                });
        previews.put(entity, value);
        if (previewManager == null) {
            previewManager = Proxy.newProxyInstance(managerType.getClassLoader(), new Class<?>[]{managerType},
                    (p, m, args) -> {
                        if (m.getDeclaringClass() == Object.class) return objectMethod(p, m, args);
                        if (!m.getName().equals("canManage") && !m.getName().equals("getCosmetics")) return null;
                        // Unlike the main manager, matching uses the argument's public entity
                        // field instead of a UUID.
                        Object target = args[0].getClass().getField("entity").get(args[0]);
                        return m.getName().equals("canManage") ? previews.containsKey(target) : previews.getOrDefault(target, none);
                    });
            Class.forName("cc.cosmetica.core.api.CosmeticManagers")
                    .getMethod("registerCosmeticManager", int.class, managerType).invoke(null, -2000, previewManager);
        }
        Class.forName("cc.cosmetica.core.impl.CosmeticEquipper").getMethod("cosmeticacore$pollCosmetics").invoke(entity);
        update.invoke(null, entity, previewManager);
    }
}
