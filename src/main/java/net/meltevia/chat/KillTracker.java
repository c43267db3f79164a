package net.meltevia.chat;

import net.meltevia.farmers.AvisoPuntos;
import net.meltevia.farmers.ui.Tema;

/**
 * Cuenta los KOs de Pokémon rivales a partir de los mensajes de combate
 * ("cobblemon.battle.fainted"). Solo cuenta si el jugador local participa
 * en el combate y el lado rival no tiene jugadores. Cada KO se avisa a
 * {@link PresenceService#reportKill}, a la webapp y al propio jugador.
 */
public final class KillTracker {
    private KillTracker() {}

    /** Clave de traducción del aviso de KO de Cobblemon. */
    private static final String FAINT_KEY = "cobblemon.battle.fainted";

    /** Fuente del clan, con el logo en el glifo U+E000. */
    private static final net.minecraft.class_2960 CLAN_FONT =
            net.minecraft.class_2960.method_60655("meltevia", "clan");
    private static final String LOGO_GLYPH = String.valueOf('\uE000');

    public static void onBattleMessages(java.util.List<net.minecraft.class_2561> messages, net.minecraft.class_310 client) {
        // The player from field_1724 is needed later for its UUID and name. Without it, nothing
        // can be matched, so the whole batch is skipped.
        if (messages == null || client == null || client.field_1724 == null) return;
        for (net.minecraft.class_2561 msg : messages) {
            net.minecraft.class_7417 contents = msg.method_10851();
            // Only translatable messages with the faint key count. Literal chat text that reads
            // the same is ignored.
            if (!(contents instanceof net.minecraft.class_2588 tc)) continue;
            if (!FAINT_KEY.equals(tc.method_11022())) continue;

            Object[] arguments = tc.method_11023();
            // The first translation argument is taken as the fainted Pokémon's name. With no
            // arguments, or a blank one, the message is skipped.
            String fainted = (arguments != null && arguments.length > 0) ? argToString(arguments[0]) : null;
            if (fainted == null || fainted.isBlank()) continue;

            handleFaint(fainted.trim(), client);
        }
    }

    /**
     * Se debilitó un Pokémon: si era un activo del rival (y el rival no es
     * un jugador), se cuenta el KO, se avisa a la webapp y se anuncian los
     * puntos al jugador.
     */
    private static void handleFaint(String faintedName, net.minecraft.class_310 client) {
        com.cobblemon.mod.common.client.battle.ClientBattle battle =
                com.cobblemon.mod.common.client.CobblemonClient.INSTANCE.getBattle();
        // Battles the local player is only spectating never count.
        if (battle == null || battle.getSpectating()) return;

        java.util.UUID me = client.field_1724.method_5667();
        com.cobblemon.mod.common.client.battle.ClientBattleSide s1 = battle.getSide1();
        com.cobblemon.mod.common.client.battle.ClientBattleSide s2 = battle.getSide2();
        // The local player's side is found by UUID among each side's actors. If neither side holds
        // them, nothing is counted.
        com.cobblemon.mod.common.client.battle.ClientBattleSide playerSide =
                sideHasActor(s1, me) ? s1 : (sideHasActor(s2, me) ? s2 : null);
        if (playerSide == null) return;

        com.cobblemon.mod.common.client.battle.ClientBattleSide opponentSide =
                (playerSide == s1) ? s2 : s1;

        // Contra otros jugadores no se cuenta nada.
        for (com.cobblemon.mod.common.client.battle.ClientBattleActor a : opponentSide.getActors()) {
            // A single player actor on the opposing side is enough to skip the KO, even if other
            // actors share that side.
            if (a.getType() == com.cobblemon.mod.common.api.battles.model.actor.ActorType.PLAYER) return;
        }

        // El que se debilitó tiene que ser un activo del rival.
        String pokemon = matchOpponentPokemon(opponentSide, faintedName);
        if (pokemon == null) return;

        // The three reports run in this order for every counted KO. Only the web report depends on
        // the account being linked.
        String user = client.field_1724.method_7334().getName();
        PresenceService.reportKill(user, pokemon);
        reportarWeb(pokemon);
        announcePoints(client);
    }

    /** Envía el punto a la webapp si la cuenta está vinculada. */
    private static void reportarWeb(String pokemon) {
        if (!net.meltevia.farmers.Config.vinculado()) return;
        com.google.gson.JsonObject c = new com.google.gson.JsonObject();
        c.addProperty("pokemon", pokemon);
        net.meltevia.farmers.Api.post("punto", c);
    }

    /** Mensaje en el chat: logo del clan + texto en negrita + aviso de puntos. */
    private static void announcePoints(net.minecraft.class_310 client) {
        if (client.field_1724 != null) {
            net.minecraft.class_2561 msg = net.minecraft.class_2561.method_43473()
                    .method_10852(net.minecraft.class_2561.method_43470(LOGO_GLYPH)
                            .method_10862(net.minecraft.class_2583.field_24360.method_27704(CLAN_FONT)))
                    .method_10852(net.minecraft.class_2561.method_43470(" Ganaste 2 puntos para el clan")
                            .method_10862(net.minecraft.class_2583.field_24360
                                    .method_27704(net.minecraft.class_2583.field_24359)
                                    .method_27703(net.minecraft.class_5251.method_27717(Tema.secundario(0xF2C14E)))
                                    .method_10982(true)))
                    .method_10852(AvisoPuntos.trasPokemon());
            client.field_1724.method_7353(msg, false);
        }
    }

    private static boolean sideHasActor(com.cobblemon.mod.common.client.battle.ClientBattleSide side, java.util.UUID uuid) {
        for (com.cobblemon.mod.common.client.battle.ClientBattleActor a : side.getActors()) {
            if (uuid.equals(a.getUuid())) return true;
        }
        return false;
    }

    /**
     * Devuelve el nombre mostrado del Pokémon activo del rival que coincide
     * con {@code faintedName} (sin distinguir mayúsculas), o null si
     * ninguno coincide.
     */
    private static String matchOpponentPokemon(com.cobblemon.mod.common.client.battle.ClientBattleSide opponentSide, String faintedName) {
        for (com.cobblemon.mod.common.client.battle.ClientBattleActor actor : opponentSide.getActors()) {
            for (com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                com.cobblemon.mod.common.client.battle.ClientBattlePokemon bp = active.getBattlePokemon();
                if (bp == null) continue;
                String shown = bp.getDisplayName().getString().trim();
                if (faintedName.equalsIgnoreCase(shown)) return shown;
            }
        }
        return null;
    }

    private static String argToString(Object arg) {
        // Text arguments are flattened to their plain string. Anything else goes through
        // String.valueOf, so a null argument becomes the text "null" instead of being skipped.
        return arg instanceof net.minecraft.class_2561 t ? t.getString() : String.valueOf(arg);
    }
}
