/*
 * Client-side core of the Pokédex feature. iniciar() creates one instance that holds the
 * configuration, the web API client, a cached catalog future and two key bindings, and hooks them
 * into tick, connection and command events. Membership from Acceso gates the feature: when
 * locked(), screens are wrapped in an access screen, catalog() fails and most commands stop with a
 * reason. api() rebuilds the client whenever the address or token changes and drops the cached
 * catalog with it. Web calls finish asynchronously, and their results reach the chat or state
 * through tasks queued on the client thread.
 */
package net.meltevia.dex;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.meltevia.farmers.PantallaAcceso;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_370;
import net.minecraft.class_5250;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Dex {
    public static final Logger LOG = LoggerFactory.getLogger("BloodDex");

    /**
     * Set only in onInitializeClient, so get() returns null until iniciar() has run.
     */
    private static Dex instance;

    private Config config;
    private Api api;
    private String apiClave = "";
    /**
     * Null means the next catalog() call fetches again. api() clears it when it rebuilds the
     * client, and reload() and denied() clear it too.
     */
    private CompletableFuture<Catalog> catalog;
    private class_304 openKey;
    private class_304 rankingKey;

    // Verificación del vínculo contra la web; se reinicia en cada conexión al mundo.
    private volatile String linkedUuid = "";     // uuid Minecraft de la cuenta vinculada ("" = aún sin comprobar)
    /**
     * Time in milliseconds when verifyAccess last started. It is zeroed on each join, so the tick
     * check can fire on the first tick with a player.
     */
    private volatile long verifiedAt;

    public static Dex get() { return instance; }

    /** BloodDex es solo para miembros, según lo que diga Acceso. */
    public boolean locked() {
        return !net.meltevia.farmers.Acceso.miembro();
    }

    /** Motivo del bloqueo que se muestra al jugador ('' si no está vinculado). */
    public String lockReason() {
        // The notice is read once before the switch and is used only for the NO_MIEMBRO and
        // SIN_CONEXION states when it is non-null. Any state not listed falls to the "checking"
        // text.
        String aviso = net.meltevia.farmers.Acceso.aviso();
        return switch (net.meltevia.farmers.Acceso.estado()) {
            case SIN_VINCULAR -> "";
            case NO_MIEMBRO -> aviso != null ? aviso
                    : "Tu cuenta de Discord no tiene el rol de miembro de Vespera.";
            case SIN_CONEXION -> aviso != null ? aviso : "No se pudo conectar con vespera.example.";
            default -> "Comprobando tu acceso en vespera.example...";
        };
    }

    /** true si la cuenta vinculada es de otro nick. */
    public boolean otherAccount() {
        // Returns false until the web has supplied a uuid or while there is no session. The uuid
        // check ignores case, because it compares against the session uuid's string form.
        var mc = class_310.method_1551();
        return !linkedUuid.isEmpty() && mc.method_1548() != null
                && !linkedUuid.equalsIgnoreCase(mc.method_1548().method_44717().toString());
    }

    /** Refresca el estado contra la web y guarda el uuid de la cuenta vinculada. */
    public void verifyAccess() {
        if (locked()) return;                    // sin acceso no se consulta nada
        // The timestamp is taken before the request, so the one-minute tick retry counts from when
        // the request started, not from when it finished.
        verifiedAt = System.currentTimeMillis();
        RankingScreen.precargar(this);
        api().me().whenComplete((data, error) -> {
            // On error, or if "uuid" is missing, linkedUuid stays "" and the tick loop retries
            // after 60 seconds.
            if (error == null) linkedUuid = Json.str(data, "uuid", "");
        });
    }

    /** La web ha denegado el acceso: se limpia el estado en el hilo cliente. */
    void denied(String reason) {
        // The reset is queued on the client thread, so the catalog field and Matchmaking change
        // there whichever thread Api calls this from.
        class_310.method_1551().execute(() -> {
            catalog = null;
            Matchmaking.onDisconnect();
            net.meltevia.farmers.Acceso.reiniciar();  // la próxima vez vuelve a mirar el acceso
        });
    }

    public Config config() { return config; }

    /** Recrea el cliente si cambió la dirección o el token. */
    public synchronized Api api() {
        String url = net.meltevia.farmers.Config.url() + "/api/dex.php";
        String token = net.meltevia.farmers.Config.vinculado() ? net.meltevia.farmers.Config.token() : "";
        String clave = url + "|" + token;   // si cambia cualquiera de los dos, recrea el cliente
        // Because the method is synchronized, callers of api() cannot interleave the
        // compare-and-replace and create two clients for the same key.
        if (api == null || !Objects.equals(clave, apiClave)) {
            try {
                // If building the client with this address throws IllegalArgumentException, the
                // fixed default address is used with the same token.
                api = new Api(url, token);
            } catch (IllegalArgumentException e) {
                // Dirección mal escrita: se usa la web por defecto y se avisa en el registro.
                LOG.warn("Dirección de la web no válida ({}); se usa {}", url, "https://vespera.example");
                api = new Api("https://vespera.example/api/dex.php", token);
            }
            // The key of the address that was tried is stored even when the fallback ran, so the
            // fallback client is reused until the address or token changes.
            apiClave = clave;
            catalog = null;   // el catálogo depende del servidor
        }
        return api;
    }

    static void iniciar() {
        new Dex().onInitializeClient();
    }

    private void onInitializeClient() {
        // Assigned first so that get() and every callback registered below see this instance.
        instance = this;
        config = Config.load();
        LearnsetData.preload();

        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.meltevia.dex", class_3675.class_307.field_1668, GLFW.GLFW_KEY_O, "category.meltevia"));
        rankingKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.meltevia.ranking", class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), "category.meltevia"));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every press queued since the last tick. A press made while a screen
            // is already open is consumed without opening anything.
            while (openKey.method_1436()) {
                if (client.field_1755 == null) open(DexScreen.Tab.SUMMARY);
            }
            while (rankingKey.method_1436()) {
                if (client.field_1755 == null) openRanking();
            }
            // Both trackers tick on every client tick, whether or not access is locked.
            BattleTracker.tick(client);
            Matchmaking.tick();
            // Mientras no haya uuid vinculado, vuelve a comprobar cada minuto.
            if (client.field_1724 != null && linkedUuid.isEmpty() && !locked()
                    && System.currentTimeMillis() - verifiedAt > 60_000) verifyAccess();
        });

        // A disconnect resets only matchmaking. The link check is reset on the next JOIN instead.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> Matchmaking.onDisconnect());
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            linkedUuid = "";
            verifiedAt = 0L;   // nueva conexión: comprobar otra vez contra la web
        });

        // A static hook, so every denial reported by Api ends up in denied() on this instance.
        Api.onDenied = this::denied;
        BatallaIntro.init();
        // Commands are added when Fabric fires the registration event, not at this point.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> registerCommands(dispatcher));
    }

    /** Recarga la configuración y reinicia la comprobación de acceso. */
    public void reload() {
        config = Config.load();
        // Setting api to null is enough to force a rebuild on the next api() call, even though
        // apiClave still holds the old key.
        api = null;   // el cliente lee la dirección nueva de net.meltevia.farmers.Config la
        catalog = null;   // próxima vez, y reiniciar() vuelve a mirar el acceso
        net.meltevia.farmers.Acceso.reiniciar();
    }

    /** Catálogo en caché; se vuelve a pedir si falló o si cambió el cliente. */
    public CompletableFuture<Catalog> catalog() {
        // La barrera también cubre el comando /dex recomendar.
        if (locked()) return CompletableFuture.failedFuture(new IllegalStateException(
                "BloodDex es solo para miembros de Vespera: vincúlate con /bd vincular CÓDIGO."));
        // api() must run before the cache check. If the address or token changed, it clears
        // catalog first, so the stale future is not returned.
        Api servicio = api();   // recrea el cliente si cambió la dirección o el token
        // Only a missing or failed future is replaced. A pending or successful one is shared by
        // every caller, so concurrent callers trigger one request.
        if (catalog == null || catalog.isCompletedExceptionally()) {
            catalog = servicio.catalog().thenApply(Catalog::new);
        }
        return catalog;
    }

    public void open(DexScreen.Tab tab) {
        class_310 mc = class_310.method_1551();
        // locked() is evaluated when the queued task runs on the client thread. When locked,
        // PantallaAcceso gets a supplier that builds the real screen later.
        mc.execute(() -> mc.method_1507(locked()
                ? new PantallaAcceso("BLOODDEX", () -> new DexScreen(this, tab))
                : new DexScreen(this, tab)));
    }

    public void openRanking() {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> mc.method_1507(locked()
                ? new PantallaAcceso("RANKING", () -> new RankingScreen(this))
                : new RankingScreen(this)));
    }

    /** La tecla del ranking (sin asignar por defecto). */
    public class_304 teclaRanking() { return rankingKey; }

    /** El equipo actual como seis huecos (null si está vacío), del storage cliente de Cobblemon. */
    public static List<Pokemon> party() {
        // The list always has six entries, which slot() relies on when it indexes slot - 1.
        Pokemon[] team = new Pokemon[6];
        try {
            ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
            // A null party leaves all six slots null. Catching Throwable also covers the client
            // storage not being ready yet.
            for (int i = 0; i < 6; i++) team[i] = party == null ? null : party.get(i);
        } catch (Throwable ignored) {
            // Si el almacén no está disponible, los huecos quedan vacíos.
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove slots.
        return Arrays.asList(team);
    }

    /** Sube TU equipo a tu espacio del clan. Resuelve con el número de revisión. */
    public CompletableFuture<Integer> uploadTeam() {
        JsonArray party = new JsonArray();
        // Empty slots are skipped, so the uploaded array holds 0 to 6 snapshots and does not keep
        // slot positions.
        for (Pokemon p : party()) if (p != null) party.add(Snapshot.of(p));
        JsonObject body = new JsonObject();
        body.add("party", party);
        // Resolves to 0 if the reply has no "revision".
        return api().putTeam(body).thenApply(d -> Json.integer(d, "revision", 0));
    }

    // ---- Avisos -------------------------------------------------------------

    /** Toast + línea en el chat con el prefijo, en el hilo cliente. */
    public void toast(String title, String message) {
        class_310 mc = class_310.method_1551();
        // The toast and the chat line are both built on the client thread. The chat copy, "title:
        // message" in gray, is added only when a player exists.
        mc.execute(() -> {
            class_370.method_1990(mc.method_1566(), class_370.class_9037.field_47588,
                    class_2561.method_43470("BloodDex · " + title), class_2561.method_43470(message));
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(prefix().method_10852(class_2561.method_43470(title + ": " + message)
                        .method_27692(class_124.field_1080)), false);
            }
        });
    }

    static class_5250 prefix() {
        // Builds a fresh "[BloodDex] " component on each call, so a caller that appends text to it
        // never changes another caller's prefix.
        return class_2561.method_43470("[").method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470("Blood").method_27695(class_124.field_1061, class_124.field_1067))
                .method_10852(class_2561.method_43470("Dex").method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1063));
    }

    private static void say(FabricClientCommandSource src, String text) {
        src.sendFeedback(prefix().method_10852(class_2561.method_43470(text).method_27692(class_124.field_1080)));
    }

    /** Ejecuta una llamada y vuelca el resultado (o el error legible) al chat, en hilo cliente. */
    private <T> int async(FabricClientCommandSource src, CompletableFuture<T> future,
                          Function<T, List<String>> lines) {
        // whenComplete may run on whatever thread completed the future, so output hops to the
        // client thread. A failure becomes the single line from Api.describe, and a success
        // becomes one chat line per string.
        future.whenComplete((value, error) -> src.getClient().execute(() -> {
            if (error != null) say(src, Api.describe(error));
            else lines.apply(value).forEach(l -> say(src, l));
        }));
        // Returns 1 immediately, so the command's result says nothing about whether the web call
        // later succeeded.
        return 1;
    }

    private Pokemon slot(FabricClientCommandSource src, int slot) {
        // Slot numbers are 1-based, and the arguments are limited to 1–6, so the index is 0–5
        // within the six-entry list.
        Pokemon p = party().get(slot - 1);
        if (p == null) say(src, "El hueco " + slot + " está vacío.");
        return p;
    }

    /** Corta el comando sin acceso (false) y explica el motivo. */
    private boolean gate(FabricClientCommandSource src) {
        // A blank reason, which is what the SIN_VINCULAR state gives, is replaced by the generic
        // linking hint.
        if (!locked()) return true;
        String r = lockReason();
        say(src, r.isBlank() ? "BloodDex es solo para miembros de Vespera. "
                + "Vincúlate con /bd vincular CÓDIGO (el código te lo da vespera.example)." : r);
        return false;
    }

    private void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // This command and the two later dispatcher.register calls for "dex" are merged by
        // Brigadier into one literal node, so "habilidades" and "recomendar" become extra branches
        // of /dex. The screen commands are not gated here, because open() and openRanking() check
        // the lock themselves.
        dispatcher.register(ClientCommandManager.literal("dex")
                .executes(c -> { open(DexScreen.Tab.SUMMARY); return 1; })
                .then(ClientCommandManager.literal("abrir")
                        .executes(c -> { open(DexScreen.Tab.SUMMARY); return 1; }))
                .then(ClientCommandManager.literal("ranking")
                        .executes(c -> { openRanking(); return 1; }))

                // ---- Emparejamiento -------------------------------------------------
                .then(ClientCommandManager.literal("buscar")
                        .executes(c -> search(c.getSource(), "singles"))
                        .then(ClientCommandManager.literal("individual")
                                .executes(c -> search(c.getSource(), "singles")))
                        .then(ClientCommandManager.literal("dobles")
                                .executes(c -> search(c.getSource(), "doubles")))
                        .then(ClientCommandManager.literal("hardcore")
                                .executes(c -> search(c.getSource(), "hardcore"))))
                // Lista de Pokémon prohibidos en Hardcore, leída de la web.
                .then(ClientCommandManager.literal("hardcore")
                        .executes(c -> async(c.getSource(), api().hardcore(), d -> {
                            // The ban list is not gated. It expects a "banned" array of strings in
                            // the reply.
                            List<String> nombres = new java.util.ArrayList<>();
                            d.getAsJsonArray("banned").forEach(e -> nombres.add(e.getAsString()));
                            return List.of(
                                    "Hardcore = batalla individual sin estos Pokémon (" + nombres.size() + "):",
                                    String.join(", ", nombres),
                                    "Con uno en el equipo no puedes buscar partida. Si alguien lo lleva a la batalla, pierde.");
                        })))
                .then(ClientCommandManager.literal("aceptar")
                        .executes(c -> {
                            // Accepting works only while an offer is pending. Otherwise the
                            // command returns 0 and leaves matchmaking untouched.
                            if (Matchmaking.state() != Matchmaking.State.PROPOSAL) {
                                say(c.getSource(), "No tienes ninguna oferta de rival pendiente.");
                                return 0;
                            }
                            Matchmaking.accept();
                            say(c.getSource(), "Aceptado: ¡a pelear contra " + Matchmaking.opponentName() + "!");
                            return 1;
                        }))
                .then(ClientCommandManager.literal("rechazar")
                        .executes(c -> {
                            if (Matchmaking.state() != Matchmaking.State.PROPOSAL) {
                                say(c.getSource(), "No tienes ninguna oferta de rival pendiente.");
                                return 0;
                            }
                            // Declining keeps the search running. The message tells the player
                            // that only rivals from their own rank will be offered from then on.
                            Matchmaking.decline();
                            say(c.getSource(), "Rechazado. Sigues buscando, pero solo rivales de tu rango.");
                            return 1;
                        }))
                .then(ClientCommandManager.literal("cancelar")
                        .executes(c -> {
                            // Runs without checking state, so it also answers when no search is
                            // active.
                            Matchmaking.cancel();
                            say(c.getSource(), "Saliste de la búsqueda de partida.");
                            return 1;
                        }))

                .then(ClientCommandManager.literal("ayuda")
                        .executes(c -> {
                            say(c.getSource(), "/dex (o tecla O) abre la Pokédex · /dex ranking abre el ranking del clan.");
                            say(c.getSource(), "/dex buscar [individual|dobles|hardcore]: rival al azar, solo esas batallas dan MMR · /dex cancelar");
                            say(c.getSource(), "/dex hardcore: Pokémon prohibidos en Hardcore (individual sin legendarios)");
                            say(c.getSource(), "Rangos por MMR: Bronce, Plata, Oro, Diamante. Te toca alguien de tu rango; tras 2 min, si eres el de rango más bajo te ofrecemos uno del rango de al lado: /dex aceptar o /dex rechazar.");
                            say(c.getSource(), "/dex recomendar <1–6> [formato] [configuración] · /dex habilidades <1–6>");
                            say(c.getSource(), "/dex equipo · /dex estado · /dex formatos · /dex recargar");
                            // The ranking link is built from the configured address each time the
                            // help is shown.
                            say(c.getSource(), "Ranking completo en " + net.meltevia.farmers.Config.url() + "/ranking");
                            return 1;
                        }))

                .then(ClientCommandManager.literal("estado")
                        .executes(c -> !gate(c.getSource()) ? 0 : async(c.getSource(),
                                api().health().thenCompose(h -> api().me()
                                        .thenApply(me -> List.of(
                                                "Conectado a " + net.meltevia.farmers.Config.url()
                                                        + ". Catálogo del " + Json.str(h, "catalog_date", "?") + ".",
                                                "Jugador " + Json.str(me, "name", "?") + " · MMR "
                                                        + Json.integer(me, "mmr", 0) + " · "
                                                        + Json.integer(me, "wins", 0) + "V / "
                                                        + Json.integer(me, "losses", 0) + "D"))),
                                        l -> l)))
                .then(ClientCommandManager.literal("formatos")
                        .executes(c -> !gate(c.getSource()) ? 0 : async(c.getSource(), catalog(),
                                cat -> cat.formats.entrySet().stream()
                                        .map(e -> e.getKey() + " · " + e.getValue()).toList())))
                .then(ClientCommandManager.literal("equipo")
                        .executes(c -> !gate(c.getSource()) ? 0 : async(c.getSource(), uploadTeam(),
                                rev -> List.of("Equipo guardado en tu espacio del clan. Revisión " + rev + "."))))
                .then(ClientCommandManager.literal("recargar")
                        .executes(c -> {
                            // Runs without a gate, so a player without access can still reload and
                            // restart the access check.
                            reload();
                            say(c.getSource(), "Configuración recargada.");
                            return 1;
                        })));

        // Habilidades de un Pokémon del equipo.
        dispatcher.register(ClientCommandManager.literal("dex")
                .then(ClientCommandManager.literal("habilidades")
                        .then(ClientCommandManager.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(c -> {
                                    if (!gate(c.getSource())) return 0;
                                    // The argument type already limits slot to 1–6, and slot()
                                    // reports an empty slot before this returns 0.
                                    var p = slot(c.getSource(), IntegerArgumentType.getInteger(c, "slot"));
                                    if (p == null) return 0;
                                    say(c.getSource(), "Habilidades de " + p.getSpecies().getTranslatedName().getString() + ":");
                                    DexScreen.abilityLines(p).forEach(l -> say(c.getSource(), l));
                                    return 1;
                                }))));

        // Recomendador por hueco del equipo: /dex recomendar n [formato] [configuración].
        dispatcher.register(ClientCommandManager.literal("dex")
                .then(ClientCommandManager.literal("recomendar")
                        .then(ClientCommandManager.argument("slot", IntegerArgumentType.integer(1, 6))
                                .executes(c -> recommend(c.getSource(), IntegerArgumentType.getInteger(c, "slot"),
                                        config.defaultFormat, 1))
                                .then(ClientCommandManager.argument("formato", StringArgumentType.word())
                                        .executes(c -> recommend(c.getSource(), IntegerArgumentType.getInteger(c, "slot"),
                                                StringArgumentType.getString(c, "formato"), 1))
                                        .then(ClientCommandManager.argument("configuracion", IntegerArgumentType.integer(1, 100))
                                                .executes(c -> recommend(c.getSource(), IntegerArgumentType.getInteger(c, "slot"),
                                                        StringArgumentType.getString(c, "formato"),
                                                        IntegerArgumentType.getInteger(c, "configuracion"))))))));
    }

    private int search(FabricClientCommandSource src, String mode) {
        if (!gate(src)) return 0;
        // The mode string ("singles", "doubles" or "hardcore") is passed as is.
        // Matchmaking.modeLabel turns it into the text the player sees.
        net.meltevia.dex.Matchmaking.search(mode);
        say(src, "Buscando rival al azar (" + net.meltevia.dex.Matchmaking.modeLabel(mode)
                + ")... te aviso cuando te toque uno.");
        return 1;
    }

    /** @param index configuración elegida, desde 1 */
    private int recommend(FabricClientCommandSource src, int slotNumber, String format, int index) {
        if (!gate(src)) return 0;
        // The Pokémon is captured before the catalog loads, so the reply describes this snapshot
        // even if the party changes meanwhile.
        Pokemon p = slot(src, slotNumber);
        if (p == null) return 0;
        return async(src, catalog(), cat -> {
            // When the species has no sets in this format, the reply lists the formats the catalog
            // offers for it instead.
            List<JsonObject> sets = cat.sets(p, format);
            if (sets.isEmpty()) return List.of("No hay sets de "
                    + p.getSpecies().getTranslatedName().getString() + " en " + cat.formatLabel(format)
                    + ". Formatos disponibles: " + String.join(", ", cat.formatsFor(p)));
            // The argument allows 1–100, but the real upper bound is the number of sets. For
            // example, index 5 with 3 sets replies "between 1 and 3".
            if (index > sets.size()) return List.of("Elige una configuración entre 1 y " + sets.size() + ".");
            // The index is 1-based, so index - 1 picks the set. Both index and the total are
            // passed on so the lines can show the position.
            return DexScreen.setLines(cat, sets.get(index - 1), index, sets.size());
        });
    }
}
