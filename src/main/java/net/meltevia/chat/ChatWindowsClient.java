package net.meltevia.chat;

import com.mojang.blaze3d.systems.RenderSystem;

import net.meltevia.chat.screen.ChatScreen;
import net.meltevia.farmers.Acceso;
import net.meltevia.farmers.PantallaAcceso;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Tema;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4587;
import net.minecraft.class_7532;
import org.lwjgl.glfw.GLFW;

/**
 * Punto de entrada del cliente: tecla del chat, escucha de mensajes y avisos de no leídos en el HUD.
 */
public class ChatWindowsClient implements ClientModInitializer {

    public static final String MOD_ID = "meltevia";

    private static class_304 openChat;

    private static final float[] panelAlpha = new float[4];
    private static final float[] panelExpand = new float[] {1f, 1f, 1f, 1f};
    private static long lastHudMs = 0;

    private static final int AVISO_ANCHO = 176;
    private static final int AVISO_ALTO = 28;
    private static final long COLLAPSE_MS = 5000;

    @Override
    public void onInitializeClient() {
        openChat = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.meltevia.chat",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                "category.meltevia"
        ));

        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            if (avisoDeRetoIgnorado(message)) return false;
            if (overlay || message == null) return true;
            return !safeHandle(message.getString());
        });

        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (message == null) return true;
            return !safeHandle(message.getString());
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openChat.method_1436()) open(client);
            Fotos.tick(client);
            FotosLibro.tick(client);
            MarcosFoto.tick(client);
        });

        WorldRenderEvents.AFTER_ENTITIES
                .register(MarcosFoto::dibujar);

        WorldRenderEvents.END
                .register((contexto) -> Fotos.alDibujarMundo());

        HudRenderCallback.EVENT.register((ctx, tick) -> renderUnreadHud(ctx));
        Settings.load();
        ChatStore.get();
        PresenceService.start();
        DiscordPresence.start();

        // Al desconectarse, salir de la presencia y reiniciar la comprobación de acceso.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            PresenceService.leave();
            ClanGate.reset();
        });
        // Al reconectarse, re-evaluar el acceso y avisar de inmediato a la presencia.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ClanGate.reset();
            PresenceService.pokeNow();
        });

        System.out.println("[ChatWindows] v" + ModInfo.version()
                + " inicializado: teclas de susurros/clan, escucha de chat, historial y avisos.");
    }

    private static boolean avisoDeRetoIgnorado(class_2561 message) {
        if (message == null || !Settings.ignorarRetos()) return false;
        if (!(message.method_10851() instanceof class_2588 t)) return false;
        String k = t.method_11022();
        return k.startsWith("cobblemon.challenge.") && !k.contains("team_")
                && (k.endsWith(".received") || k.endsWith(".expired.receiver")
                || k.endsWith(".canceled.receiver"));
    }

    private static boolean safeHandle(String text) {
        try {
            return MessageParser.handle(text);
        } catch (Throwable error) {
            System.err.println("[ChatWindows] Error procesando mensaje: " + error.getMessage());
            return false;
        }
    }

    // ═══════════════════════════ HUD ═══════════════════════════

    private static void renderUnreadHud(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        if (mc == null || !ClanGate.allowed()) return;

        long now = System.currentTimeMillis();
        float dt = lastHudMs == 0 ? 0 : (now - lastHudMs);
        lastHudMs = now;

        renderPanel(ctx, mc, dt, now, 0);
        renderPanel(ctx, mc, dt, now, 3);
        renderPanel(ctx, mc, dt, now, 1);
        renderPanel(ctx, mc, dt, now, 2);
    }

    private static void renderPanel(class_332 ctx, class_310 mc, float dt, long now, int type) {
        int unread = ChatStore.get().getUnread(type);
        String preview = Notifications.preview(type);

        boolean show = Settings.enabled(type)
                && unread > 0
                && mc.field_1755 == null
                && !mc.field_1690.field_1842
                && mc.field_1724 != null
                && preview != null;

        panelAlpha[type] = approach(panelAlpha[type], show ? 1f : 0f, dt / 220f);
        if (panelAlpha[type] <= 0.02f) {
            panelExpand[type] = 1f;
            return;
        }

        boolean recent = (now - Notifications.time(type)) < COLLAPSE_MS;
        panelExpand[type] = approach(panelExpand[type], recent ? 1f : 0f, dt / 200f);
        float ef = panelExpand[type];

        int w = anchoAviso(ef);
        int h = altoAviso();
        float textAlpha = clamp01((ef - 0.40f) / 0.60f);

        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        // Anclas a 0/1: la caja NO se sale de la pantalla, sin importar el tamaño.
        int x = clamp((int) (Settings.posX(type) * (sw - w)), 0, Math.max(0, sw - w));
        int y = clamp((int) (Settings.posY(type) * (sh - h)), 0, Math.max(0, sh - h));
        dibujarAviso(ctx, mc, x, y, ef, panelAlpha[type], unread, Notifications.sender(type), preview, type, textAlpha);
    }

    private static float approach(float value, float target, float step) {
        if (value < target) return Math.min(target, value + step);
        if (value > target) return Math.max(target, value - step);
        return value;
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    public static int altoAviso() {
        return Math.max(8, Math.round(AVISO_ALTO * Settings.notifScale()));
    }

    public static int anchoAviso(float expand) {
        return Math.max(8, Math.round((AVISO_ALTO + expand * (AVISO_ANCHO - AVISO_ALTO)) * Settings.notifScale()));
    }

    /**
     * Dibuja el toast en ({@code x},{@code y}).
     */
    public static void dibujarAviso(class_332 ctx, class_310 mc, int x, int y,
                                     float expand, float alpha, int unread, String sender,
                                     String preview, int type, float textAlpha) {
        boolean isDc = Notifications.isDiscord(type)
                || (sender != null && sender.startsWith("[DC]"))
                || (preview != null && preview.contains("[DC]"));

        int accent;
        String label;
        if (isDc) {
            accent = 0x5865F2; label = "Discord";
        } else {
            switch (type) {
                case 1 -> { accent = Tema.principal(0xB4141F); label = "Alianza"; }
                case 2 -> { accent = 0x4EA3E0; label = "Teletransporte"; }
                case 3 -> { accent = 0x8A2BE2; label = "Clan"; }
                default -> { accent = Tema.secundario(0xF2C14E); label = "Susurro"; }
            }
        }

        float op = Settings.notifOpacity();
        int W = Math.round(AVISO_ALTO + expand * (AVISO_ANCHO - AVISO_ALTO));
        int H = AVISO_ALTO;
        class_4587 pose = ctx.method_51448();
        pose.method_22903();
        pose.method_46416(x, y, 0);
        float s = Settings.notifScale();
        pose.method_22905(s, s, 1f);

        rounded(ctx, 1, 1, W + 1, H + 1, argb(0.22f * alpha * op, 0x000000));
        rounded(ctx, 0, 0, W, H, argb(op * alpha, Tema.fondo(0x100D0C)));
        ctx.method_25294(2, 0, W - 2, 1, argb(0.10f * alpha, 0xFFFFFF));
        ctx.method_25294(1, 5, 3, H - 5, argb(alpha, accent));

        int icon = 16;
        int ix = 7;
        int iy = (H - icon) / 2;
        int textX = 9;
        if (sender != null) {
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
            if (isDc) {
                // Logo de Discord (assets/meltevia/textures/gui/discord_logo.png).
                ctx.method_25293(class_2960.method_60655(MOD_ID, "textures/gui/discord_logo.png"),
                        ix, iy, icon, icon, 0, 0, 256, 256, 256, 256);
            } else {
                try {
                    class_7532.method_52722(ctx, PlayerFaces.get(sender), ix, iy, icon);
                } catch (Throwable ignored) {
                }
            }
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            textX = ix + icon + 6;
        }

        class_327 font = Letra.fuente();
        float ta = alpha * textAlpha;
        int maxW = W - 7 - textX;
        if (ta > 0.05f && maxW > 10) {
            boolean shadow = op < 0.60f;
            // Sin el prefijo [DC] en el nombre (Discord).
            String cleanSender = (isDc && sender != null && sender.startsWith("[DC]")) ? sender.substring(4).trim() : sender;
            String lab = font.method_27523(label, maxW);
            ctx.method_51433(font, lab, textX, 5, argb(ta, lighten(accent, 0.35f)), shadow);
            int lx = textX + font.method_1727(lab);
            if (cleanSender != null && lx + 16 < textX + maxW) {
                ctx.method_51433(font, " · ", lx, 5, argb(ta * 0.7f, Tema.texto(0x8A8880)), shadow);
                lx += font.method_1727(" · ");
                ctx.method_51433(font, ellipsis(mc, cleanSender, textX + maxW - lx), lx, 5,
                        argb(ta, Tema.texto(0xF2EEEA)), shadow);
            }
            if (preview != null) {
                ctx.method_51433(font, ellipsis(mc, Notifications.cleanPreview(preview), maxW),
                        textX, 16, argb(ta, Tema.texto(0xB8AEAC)), shadow);
            }
        }

        if (unread > 0) {
            String n = unread > 99 ? "99+" : String.valueOf(unread);
            int bw = font.method_1727(n) + 6, bx = W - bw + 3, by = -4;
            rounded(ctx, bx, by, bx + bw, by + 10, argb(alpha, accent));
            ctx.method_51433(font, n, bx + 3, by + 1, argb(alpha, 0xFFFFFF), false);
        }
        pose.method_22909();
    }

    private static void rounded(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        ctx.method_25294(x1 + 1, y1, x2 - 1, y2, color);
        ctx.method_25294(x1, y1 + 1, x1 + 1, y2 - 1, color);
        ctx.method_25294(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }

    private static String ellipsis(class_310 mc, String text, int width) {
        if (width <= 0) return "";
        if (Letra.fuente().method_1727(text) <= width) return text;
        return Letra.fuente().method_27523(text, Math.max(0, width - Letra.fuente().method_1727("…"))) + "…";
    }

    private static int lighten(int rgb, float t) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        r = (int) (r + (255 - r) * t);
        g = (int) (g + (255 - g) * t);
        b = (int) (b + (255 - b) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static int argb(float alpha, int rgb) {
        int a = (int) (Math.max(0f, Math.min(1f, alpha)) * 255f) & 0xFF;
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private static void open(class_310 client) {
        if (client == null || client.field_1755 != null) return;
        // Solo para gente del clan: si no lo eres, se abre la pantalla de acceso.
        if (!Acceso.miembro()) {
            client.method_1507(new PantallaAcceso());
        } else {
            client.method_1507(new ChatScreen(ChatScreen.getLastTab()));
        }
    }
}
