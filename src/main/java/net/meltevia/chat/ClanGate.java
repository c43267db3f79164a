package net.meltevia.chat;

import java.lang.reflect.Method;
import java.util.List;

import net.meltevia.farmers.Acceso;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

public final class ClanGate {

    private static final String CLAN_MARK = "meltevia";
    private static final String CLAN_MARK_LOBOS = "lobosnocturnos";

    private ClanGate() {
    }

    /**
     * true si el jugador es miembro según {@link Acceso}.
     */
    public static boolean allowed() {
        return Acceso.miembro();
    }

    /** Motivo legible por el que no se escriben los puntos del clan, o null. */
    public static String motivoSinPuntos() {
        return switch (Acceso.estado()) {
            case MIEMBRO, DESCONOCIDO, SIN_CONEXION -> null;
            case SIN_VINCULAR -> panel() == State.NOT_IN_CLAN
                    ? "el marcador del servidor dice que no eres de MelteVia y el mod no está vinculado (/bd vincular)"
                    : null;
            case NO_MIEMBRO -> panel() == State.IN_CLAN ? null
                    : "la web dice que tu cuenta de Discord no es del clan"
                    + (Acceso.aviso() != null
                    ? " (" + Acceso.aviso() + ")" : "");
        };
    }

    /** Motivo legible para no abrir la ventana del chat, o null si sí. */
    public static String motivoSinChat() {
        return switch (Acceso.estado()) {
            case MIEMBRO, DESCONOCIDO, SIN_CONEXION -> null;
            case SIN_VINCULAR -> "Vincula el mod: /bd vincular CÓDIGO";
            case NO_MIEMBRO -> "Tu cuenta de Discord no es del clan";
        };
    }

    public enum State {
        IN_CLAN, NOT_IN_CLAN, UNKNOWN
    }

    private static State panel() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return State.UNKNOWN;

        // Preferimos el panel del mod; si no está, el sidebar vanilla.
        String panel = readModPanel();
        if (panel == null) panel = readVanillaSidebar(mc);
        if (panel == null || panel.isBlank()) return State.UNKNOWN;

        String clean = MessageParser.stripFormatting(panel).toLowerCase();
        if (clean.contains(CLAN_MARK) || clean.contains(CLAN_MARK_LOBOS) || clean.contains("lobos")) {
            return State.IN_CLAN;
        }
        return State.NOT_IN_CLAN;
    }

    /**
     * Devuelve el clan del jugador leyendo el panel del mod o el scoreboard vanilla.
     */
    public static String getMyClan() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return CLAN_MARK;

        String panel = readModPanel();
        if (panel == null) panel = readVanillaSidebar(mc);

        if (panel != null) {
            String clean = MessageParser.stripFormatting(panel).toLowerCase();
            if (clean.contains(CLAN_MARK_LOBOS) || clean.contains("lobos")) return CLAN_MARK_LOBOS;
            if (clean.contains(CLAN_MARK) || clean.contains("blood")) return CLAN_MARK;
        }

        return CLAN_MARK;
    }

    /**
     * Devuelve el rango del jugador local leyendo su equipo vanilla (prefijos) o persistencia.
     */
    public static String getMyRank() {
        class_310 mc = class_310.method_1551();
        String name = mc != null && mc.method_1548() != null ? mc.method_1548().method_1676() : null;

        // 1. Rango guardado (excepto 'miembro' o de Discord)
        if (name != null) {
            String stored = ChatStore.get().getPlayerRank(name);
            if (stored != null && !stored.equals("miembro") && !ChatStore.esDiscord(stored)) {
                return stored;
            }
        }

        // 2. Prefijo del equipo vanilla del jugador
        if (mc != null && mc.field_1724 != null) {
            try {
                class_268 team = mc.field_1724.method_5781();
                if (team != null && team.method_1144() != null) {
                    String prefix = MessageParser.stripFormatting(team.method_1144().getString());
                    String parsed = MessageParser.parseRank(prefix);
                    if (parsed != null) {
                        // Guardar el rango leído
                        if (name != null) ChatStore.get().setPlayerRank(name, parsed);
                        return parsed;
                    }
                }
            } catch (Throwable ignored) {}

            // 3. Nombre mostrado en la lista de jugadores (TAB)
            try {
                if (mc.method_1562() != null && name != null) {
                    class_640 entry = mc.method_1562().method_2874(name);
                    if (entry != null && entry.method_2971() != null) {
                        String tabName = MessageParser.stripFormatting(entry.method_2971().getString());
                        String parsed = MessageParser.parseRank(tabName);
                        if (parsed != null) {
                            ChatStore.get().setPlayerRank(name, parsed);
                            return parsed;
                        }
                    }
                }
            } catch (Throwable ignored) {}
        }

        // 4. Último repaso del rango guardado y caso fijo de un jugador concreto
        if (name != null) {
            String stored = ChatStore.get().getPlayerRank(name);
            if (stored != null && !stored.equals("miembro") && !ChatStore.esDiscord(stored)) {
                return stored;
            }
            if (name.equalsIgnoreCase("JugadorEjemplo")) {
                ChatStore.get().setPlayerRank(name, "colider");
                return "colider";
            }
        }

        return "miembro";
    }

    public static State current() {
        return switch (Acceso.estado()) {
            case MIEMBRO -> State.IN_CLAN;
            case DESCONOCIDO -> State.UNKNOWN;
            default -> State.NOT_IN_CLAN;
        };
    }

    public static void reset() {
        Acceso.tick();
    }

    /**
     * Lee las líneas del panel del scoreboard del mod vía reflexión y devuelve el texto.
     */
    private static String readModPanel() {
        try {
            Class<?> cls = Class.forName("net.diosesmon.client.scoreboard.state.ScoreboardClientState");
            Method hasData = cls.getMethod("hasData");
            if (!Boolean.TRUE.equals(hasData.invoke(null))) return null;
            Method getLines = cls.getMethod("getLines");
            @SuppressWarnings("unchecked")
            List<class_2561> lines = (List<class_2561>) getLines.invoke(null);
            if (lines == null || lines.isEmpty()) return null;
            StringBuilder sb = new StringBuilder();
            for (class_2561 t : lines) {
                if (t != null) sb.append(t.getString()).append('\n');
            }
            return sb.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String readVanillaSidebar(class_310 mc) {
        try {
            class_269 scoreboard = mc.field_1687.method_8428();
            class_266 objective = scoreboard.method_1189(class_8646.field_45157);
            if (objective == null) return null;
            StringBuilder out = new StringBuilder();
            out.append(objective.method_1114().getString()).append('\n');
            for (class_9011 e : scoreboard.method_1184(objective)) {
                String owner = e.comp_2127();
                class_2561 base = e.comp_2129() != null
                        ? e.comp_2129() : class_2561.method_43470(owner);
                class_2561 decorated = class_268.method_1142(
                        scoreboard.method_1164(owner), base);
                out.append(decorated.getString()).append('\n');
            }
            return out.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
