// Stand-in del lado servidor de Cobblemon (no es una clase de Cobblemon): lo que en el juego llegaría del
// servidor, para el lanzador y las pruebas. Abre la PC, empieza combates (contra un jugador, con el equipo
// "rival" de datos.json, o contra un Pokémon salvaje), manda líneas de combate por BattleMessageHandler
// (pasando por los mixins), lo termina y manda retos por BattleChallengeNotificationHandler.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.Datos;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration;
import com.cobblemon.mod.common.client.net.battle.BattleChallengeNotificationHandler;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;
import com.cobblemon.mod.common.net.messages.client.battle.BattleChallengeNotificationPacket;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class Simulador {
    private Simulador() {}

    /** Abre la PC sembrada (como el paquete de abrir PC del servidor). */
    public static PCGUI abrirPC() {
        ClientStorageManager s = CobblemonClient.INSTANCE.getStorage();
        PCGUI gui = new PCGUI(s.getPcStores().values().iterator().next(), s.getParty(), new PCGUIConfiguration());
        class_310.method_1551().method_1507(gui);
        return gui;
    }

    /** Combate contra el jugador {@code rival} (su equipo: "rival" de datos.json). */
    public static ClientBattle combatePvP(String rival, boolean dobles) {
        ClientBattle b = nuevo(dobles ? "doubles" : "singles");
        ClientBattleActor op = new ClientBattleActor(rival.toLowerCase(), class_2561.method_43470(rival),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + rival).getBytes()), ActorType.PLAYER);
        poner(b.getSide2(), op, Datos.rival());
        CobblemonClient.INSTANCE.setBattle(b);
        return b;
    }

    /** Combate contra un Pokémon salvaje de datos.json. */
    public static ClientBattle combateSalvaje(String especie, int nivel) {
        ClientBattle b = nuevo("singles");
        JsonObject o = new JsonObject();
        o.addProperty("especie", especie);
        o.addProperty("nivel", nivel);
        Pokemon p = Datos.pokemon(o, UUID.randomUUID());
        poner(b.getSide2(), new ClientBattleActor("wild", p.getDisplayName(false), p.getUuid(), ActorType.WILD), List.of(p));
        CobblemonClient.INSTANCE.setBattle(b);
        return b;
    }

    /** Líneas del registro de combate, como el BattleMessagePacket del servidor. */
    public static void mensajes(class_2561... lineas) {
        BattleMessageHandler.INSTANCE.handle(new BattleMessagePacket(List.of(lineas)), class_310.method_1551());
    }

    /** "¡X se ha debilitado!" */
    public static void debilitado(String pokemon) {
        mensajes(class_2561.method_43469("cobblemon.battle.fainted", class_2561.method_43470(pokemon)));
    }

    /** "¡X ha ganado el combate!" (varios ganadores, unidos con " & "). */
    public static void gana(String ganador) {
        mensajes(class_2561.method_43469("cobblemon.battle.win", class_2561.method_43470(ganador)));
    }

    /** Fin del combate: el cliente deja de tenerlo. */
    public static void terminar() {
        CobblemonClient.INSTANCE.setBattle(null);
    }

    /** Reto de combate del jugador {@code retador}. */
    public static void reto(String retador) {
        BattleChallengeNotificationHandler.INSTANCE.handle(new BattleChallengeNotificationPacket(UUID.randomUUID(),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + retador).getBytes()), class_2561.method_43470(retador)),
                class_310.method_1551());
    }

    /** Combate nuevo con el jugador local y su equipo en el lado 1. */
    private static ClientBattle nuevo(String tipo) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) throw new IllegalStateException("Sin jugador: entra en un mundo primero.");
        ClientBattle b = new ClientBattle(UUID.randomUUID(), new BattleFormat(new BattleType(tipo)));
        String yo = mc.field_1724.method_7334().getName();
        ClientBattleActor me = new ClientBattleActor(yo.toLowerCase(), class_2561.method_43470(yo),
                mc.field_1724.method_5667(), ActorType.PLAYER);
        poner(b.getSide1(), me, CobblemonClient.INSTANCE.getStorage().getParty().getSlots());
        return b;
    }

    private static void poner(ClientBattleSide lado, ClientBattleActor actor, List<Pokemon> equipo) {
        for (Pokemon p : equipo) if (p != null) actor.getPokemon().add(p);
        if (!actor.getPokemon().isEmpty()) {
            Pokemon primero = actor.getPokemon().get(0);
            actor.getActivePokemon().add(new ActiveClientBattlePokemon(
                    new ClientBattlePokemon(primero.getUuid(), primero.getDisplayName(false))));
        }
        lado.getActors().add(actor);
    }
}
