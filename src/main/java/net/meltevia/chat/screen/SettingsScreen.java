/*
 * Sets per-type notice options and places each notice on screen by dragging a sample of it. Four
 * notice types, identified by the ids in TYPES, have an on/off toggle and a sound toggle in
 * Settings. Positions are stored in Settings as fractions of the free space, turning into pixels
 * in posX/posY and back into fractions while dragging. Dragging writes through a transient setter,
 * and Settings.save runs on release, on slider release and on closing.
 */
package net.meltevia.chat.screen;

import java.util.function.Consumer;

import net.meltevia.chat.ChatWindowsClient;
import net.meltevia.chat.Settings;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public class SettingsScreen extends class_437 {
    /**
     * The drawing order is this order; hit testing walks it backwards, so the sample drawn last is
     * the one grabbed when samples overlap.
     */
    private static final int[] TYPES = { 0, 3, 1, 2 }; // whisper, clan, ally, tpa
    private final class_437 parent;
    /**
     * -1 when nothing is being dragged; otherwise the type id held.
     */
    private int dragging = -1;
    /**
     * Offset from the sample's top-left corner to the cursor, so the sample does not jump to put
     * its corner under the cursor.
     */
    private int dragDX;
    private int dragDY;

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43470("Configuración de avisos"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.field_22793 = net.meltevia.farmers.ui.Letra.fuente();
        int cx = this.field_22789 / 2;
        // Every row is anchored 204 px above the bottom edge; the last button at y + 140 ends 44
        // px above it.
        int y = this.field_22790 - 204;
        // Each label is built once, with the current value, when the button is created; the
        // callback flips the setting and then calls method_41843.
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(toggleLabel("Susurros", Settings.enabled(0)), b -> {
            Settings.setEnabled(0, !Settings.enabled(0));
            this.method_41843();
        }).bounds(cx - 152, y, 148, 20).build());
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(toggleLabel("Clan (externo)", Settings.enabled(3)), b -> {
            Settings.setEnabled(3, !Settings.enabled(3));
            this.method_41843();
        }).bounds(cx + 4, y, 148, 20).build());
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(toggleLabel("Alianza", Settings.enabled(1)), b -> {
            Settings.setEnabled(1, !Settings.enabled(1));
            this.method_41843();
        }).bounds(cx - 152, y + 22, 148, 20).build());
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(toggleLabel("Teletransporte", Settings.enabled(2)), b -> {
            Settings.setEnabled(2, !Settings.enabled(2));
            this.method_41843();
        }).bounds(cx + 4, y + 22, 148, 20).build());

        // Sonido por tipo de aviso.
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(soundLabel("Susurros", 0), b -> {
            // The sound row has four 72 px buttons at cx - 152, - 76, + 4 and + 80, filling the
            // same 304 px as the toggle rows.
            Settings.setSound(0, !Settings.soundEnabled(0));
            this.method_41843();
        }).bounds(cx - 152, y + 44, 72, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43470(
                        "Sonido al llegar los susurros: pulsa para activarlo o quitarlo")))
                .build());
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(soundLabel("Clan", 3), b -> {
            Settings.setSound(3, !Settings.soundEnabled(3));
            this.method_41843();
        }).bounds(cx - 76, y + 44, 72, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43470(
                        "Sonido al llegar los mensajes del clan (externo): pulsa para activarlo o quitarlo")))
                .build());
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(soundLabel("Alianza", 1), b -> {
            Settings.setSound(1, !Settings.soundEnabled(1));
            this.method_41843();
        }).bounds(cx + 4, y + 44, 72, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43470(
                        "Sonido al llegar los mensajes de la alianza: pulsa para activarlo o quitarlo")))
                .build());
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(soundLabel("TP", 2), b -> {
            Settings.setSound(2, !Settings.soundEnabled(2));
            this.method_41843();
        }).bounds(cx + 80, y + 44, 72, 20)
                .tooltip(class_7919.method_47407(class_2561.method_43470(
                        "Sonido al llegar las peticiones de teletransporte: pulsa para activarlo o quitarlo")))
                .build());

        // Flips hideClanInChat; the label reads "Oculto" while it is true.
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(class_2561.method_43470(
                "Alianza en chat: " + (Settings.hideClanInChat() ? "§cOculto" : "§aVisible")),
                b -> { Settings.setHideClanInChat(!Settings.hideClanInChat()); this.method_41843(); })
                .bounds(cx - 152, y + 68, 148, 20).build());
        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(class_2561.method_43470(
                "Estado en Discord: " + (Settings.discordStatus() ? "§aSí" : "§cNo")),
                b -> { Settings.setDiscordStatus(!Settings.discordStatus()); this.method_41843(); })
                .bounds(cx + 4, y + 68, 148, 20).build());

        // Both sliders apply values while moving through the transient setters; Slider saves them
        // afterwards.
        this.method_37063(new Slider(cx - 152, y + 92, 148, "Tamaño de avisos",
                0.5f, 1.5f, Settings.notifScale(), Settings::setNotifScaleTransient));
        this.method_37063(new Slider(cx + 4, y + 92, 148, "Opacidad",
                0.2f, 1.0f, Settings.notifOpacity(), Settings::setNotifOpacityTransient));

        // "Ignorar retos": sólo se muestra si está Cobblemon.
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("cobblemon")) {
            // When that mod is loaded, the row holds the ignore-challenges toggle beside a
            // half-width reset button.
            this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(class_2561.method_43470(
                    "Ignorar retos: " + (Settings.ignorarRetos() ? "§aSí" : "§cNo")),
                    b -> { Settings.setIgnorarRetos(!Settings.ignorarRetos()); this.method_41843(); })
                    .bounds(cx - 152, y + 116, 148, 20)
                    .tooltip(class_7919.method_47407(class_2561.method_43470(
                            "Ignora los retos de batalla de Cobblemon que te mandan otros jugadores: no sale el aviso en el chat ni el «Pulsa R para luchar». Tú sí puedes retar a otros.")))
                    .build());
            this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(class_2561.method_43470("Restablecer posiciones"),
                    b -> Settings.resetPositions()).bounds(cx + 4, y + 116, 148, 20).build());
        } else {
            // Without it, only the reset button is shown, centred and 200 px wide.
            this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(class_2561.method_43470("Restablecer posiciones"),
                    b -> Settings.resetPositions()).bounds(cx - 100, y + 116, 200, 20).build());
        }

        this.method_37063(net.meltevia.farmers.ui.BotonBD.crear(class_2561.method_43470("Cerrar"),
                b -> this.method_25419()).bounds(cx - 100, y + 140, 200, 20).build());
    }

    private class_2561 toggleLabel(String name, boolean on) {
        // §a shows the value in green and §c in red.
        return class_2561.method_43470(name + ": " + (on ? "§aSí" : "§cNo"));
    }

    /** Etiqueta del botón de sonido por tipo: resalta activado / apagado. */
    private class_2561 soundLabel(String name, int type) {
        // The note is green when the sound is on and gray (§8) when it is off.
        return class_2561.method_43470((Settings.soundEnabled(type) ? "§a♪ " : "§8♪ ") + name);
    }

    @Override
    public void method_25419() {
        // Everything is saved before returning to the parent.
        Settings.save();
        this.field_22787.method_1507(this.parent);
    }

    // La vista previa usa el ancho del aviso a escala 1.
    private static int previewW() { return ChatWindowsClient.anchoAviso(1f); }

    private static int previewH() { return ChatWindowsClient.altoAviso(); }

    private int posX(int type) {
        // The fraction scales the space left after the sample: width 400 and a 160 px sample at
        // 0.5 give 120. The clamp keeps the sample on screen, and Math.max keeps the range valid
        // when the screen is narrower than the sample.
        return clamp((int) (Settings.posX(type) * (this.field_22789 - previewW())), 0, Math.max(0, this.field_22789 - previewW()));
    }

    private int posY(int type) {
        return clamp((int) (Settings.posY(type) * (this.field_22790 - previewH())), 0, Math.max(0, this.field_22790 - previewH()));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        this.method_25420(ctx, mouseX, mouseY, delta);
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 18, Tema.secundario(0xFFF2C14E));
        ctx.method_27534(this.field_22793, class_2561.method_43470("§7Arrastra cada aviso de ejemplo para colocarlo · abajo, su tamaño y opacidad"), this.field_22789 / 2, 32, -1);
        // Versión del mod.
        ctx.method_27534(this.field_22793, net.minecraft.class_2561.method_43470("§8MelteVia Chat v" + net.meltevia.chat.ModInfo.version()),
                this.field_22789 / 2, 46, Tema.texto(0xFF808080));

        class_310 mc = this.field_22787;
        // "Jugador" stands in when there is no session.
        String me = mc.method_1548() != null ? mc.method_1548().method_1676() : "Jugador";
        for (int type : TYPES) {
            // Un tipo apagado se dibuja atenuado: queda claro que está desactivado.
            float a = Settings.enabled(type) ? 1f : 0.35f;
            String preview = switch (type) {
                case 1 -> "mensaje de alianza de ejemplo";
                case 2 -> "quiere teletransportarse a ti";
                case 3 -> "mensaje de clan (externo) de ejemplo";
                default -> "susurro de ejemplo";
            };
            // The position is clamped in pixels every frame, so a stored fraction out of range
            // still draws on screen.
            ChatWindowsClient.dibujarAviso(ctx, mc, this.posX(type), this.posY(type), 1f, a, 1, me, preview, type, 1f);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The search runs in reverse drawing order, so the topmost sample wins.
            for (int i = TYPES.length - 1; i >= 0; i--) {
                int type = TYPES[i];
                if (this.inside(mouseX, mouseY, type)) {
                    this.dragging = type;
                    this.dragDX = (int) mouseX - this.posX(type);
                    this.dragDY = (int) mouseY - this.posY(type);
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean inside(double mx, double my, int type) {
        int px = this.posX(type);
        int py = this.posY(type);
        // The hit box is the sample plus a 1 px margin on every side.
        return mx >= px - 1 && mx <= px + previewW() + 1 && my >= py - 1 && my <= py + previewH() + 1;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.dragging >= 0) {
            // Example: the cursor at 150 with dragDX 30 puts the corner at 120; with 240 px free
            // that stores 0.5.
            int nx = (int) mouseX - this.dragDX;
            int ny = (int) mouseY - this.dragDY;
            // With no free space the fraction cannot be computed, so fixed defaults are used;
            // other values are not clamped here but by posX/posY when drawn.
            float fx = this.field_22789 - previewW() <= 0 ? 0.5f : (float) nx / (this.field_22789 - previewW());
            float fy = this.field_22790 - previewH() <= 0 ? 0.05f : (float) ny / (this.field_22790 - previewH());
            // Arrastre en vivo sin guardar; se guarda al soltar el botón.
            Settings.setPosTransient(this.dragging, fx, fy);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.dragging >= 0) {
            // The drag ends with a single save, not one per move.
            this.dragging = -1;
            Settings.save();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** Deslizador con el valor redondeado a 0,05. */
    private static final class Slider extends class_357 {
        private final String name;
        private final float min;
        private final float max;
        private final Consumer<Float> apply;

        Slider(int x, int y, int w, String name, float min, float max, float current, Consumer<Float> apply) {
            // The initial value is normalised to 0..1: a scale of 1.0 in 0.5..1.5 starts at 0.5.
            super(x, y, w, 20, class_2561.method_43473(), (current - min) / (max - min));
            this.name = name;
            this.min = min;
            this.max = max;
            this.apply = apply;
            // Called here so that the label shows the starting value at once.
            this.method_25346();
        }

        private float current() {
            // Rounds to steps of 0.05: a slider at 0.37 in 0.5..1.5 gives 0.87, ×20 = 17.4,
            // rounded to 17, giving 0.85.
            float v = this.min + (float) this.field_22753 * (this.max - this.min);
            return Math.round(v * 20f) / 20f;
        }

        @Override
        protected void method_25346() {
            // Shown as a percentage: 0.85 reads "85%", 1.25 reads "125%".
            this.method_25355(class_2561.method_43470(this.name + ": " + Math.round(this.current() * 100f) + "%"));
        }

        @Override
        protected void method_25344() {
            this.apply.accept(this.current());
        }

        @Override
        public void method_25357(double mouseX, double mouseY) {
            // After the base handling the settings are written, so slider changes persist without
            // waiting for the screen to close.
            super.method_25357(mouseX, mouseY);
            Settings.save();
        }
    }
}
