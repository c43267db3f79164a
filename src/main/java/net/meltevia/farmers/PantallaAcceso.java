/*
 * A screen shown in place of a section while access is missing; on every frame it draws a panel
 * whose title, text and buttons follow Acceso.estado(). On its first init it records the opening
 * time and asks Acceso to check. Each screen tick advances Acceso, and once Acceso.miembro() is
 * true the screen replaces itself with the one from the destino supplier. Buttons are not widgets:
 * each render pass rebuilds the zonas list of clickable rectangles, and method_25402 hit-tests
 * clicks against whatever the last frame drew.
 */
package net.meltevia.farmers;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.meltevia.chat.screen.ChatScreen;
import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * La pantalla que se abre en lugar de una sección (por defecto, el chat del clan) cuando la
 * cuenta de Minecraft no tiene acceso: o no está vinculada, o no tiene el rol del clan en
 * Discord, o no se puede hablar con la web. Dice qué pasa y cómo solucionarlo.
 */
public class PantallaAcceso extends class_437
{
    /**
     * A clickable rectangle recorded while drawing, together with the action its button runs.
     */
    private record Zona(int x, int y, int w, int h, Runnable accion) {}

    private static final class_2960 ESCUDO = class_2960.method_60655("meltevia", "textures/gui/watermark.png");

    private final List<Zona> zonas = new ArrayList<>();
    /**
     * Zero means init has not run yet; this keeps Acceso.comprobar() from running again when the
     * screen is re-initialised, for example on resize.
     */
    private long abiertoEn = 0;
    private final String seccion;
    /**
     * A supplier, so the destination screen is only built once access is confirmed rather than
     * when this screen opens.
     */
    private final Supplier<class_437> destino;

    /**
     * By default the destination is the clan chat, reopened on the tab ChatScreen reports as the
     * last one.
     */
    public PantallaAcceso() { this("CHAT DEL CLAN", () -> new ChatScreen(ChatScreen.getLastTab())); }

    public PantallaAcceso(String seccion, Supplier<class_437> destino)
    {
        super(class_2561.method_43470("MelteVia · Acceso"));
        this.seccion = seccion;
        this.destino = destino;
    }

    @Override
    protected void method_25426()
    {
        this.field_22793 = Letra.fuente();
        if (abiertoEn == 0)
        {
            abiertoEn = class_156.method_658();
            Acceso.comprobar();
        }
    }

    @Override
    public void method_25393()
    {
        // This is checked on every tick, so the switch happens without the player pressing
        // anything once Acceso reports membership.
        Acceso.tick();
        // En cuanto la web confirma que es miembro, se abre la pantalla de destino.
        if (Acceso.miembro() && this.field_22787 != null)
            this.field_22787.method_1507(destino.get());
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta)
    {
        // Clearing first means only this frame's buttons can receive clicks, never rectangles left
        // over from a previous layout or state.
        zonas.clear();
        g.method_25294(0, 0, field_22789, field_22790, Tema.VELO);

        // The panel is 320 pixels wide but shrinks to leave 10 pixels per side in narrow windows.
        // For example, a 300-wide window gives w 280 and x 10. The height is fixed at 196, and the
        // panel is centred both ways.
        int w = Math.min(320, field_22789 - 20), h = 196;
        int x = (field_22789 - w) / 2, y = (field_22790 - h) / 2;
        Pintor.panel(g, x, y, w, h, Tema.FONDO, Tema.LINEA_2);
        Pintor.esquinas(g, x - 1, y - 1, w + 2, h + 2, 8, Tema.ROJO);
        // Degradado de color en la parte de arriba.
        g.method_25296(x + 1, y + 1, x + w - 1, y + 70, Tema.principal(0x33E32626), Tema.principal(0xE32626));
        // La marca de agua del escudo, medio difuminada.
        escudo(g, x + w - 110, y + h - 120, 130, 0.07f);

        Pintor.rect(g, x + 1, y + 1, 3, 26, Tema.ROJO);
        // The same texture as the watermark above, drawn small and fully opaque as the header
        // logo.
        escudo(g, x + 10, y + 5, 18, 1.0f);
        class_2561 marca = class_2561.method_43470("BLOOD").method_27692(class_124.field_1067)
                .method_10852(class_2561.method_43470("DATE").method_27694(s -> s.method_36139(Tema.ROJO & 0xFFFFFF)));
        g.method_51439(this.field_22793, marca, x + 32, y + 10, Tema.TEXTO, false);
        Pintor.textoDerecha(g, this.field_22793, seccion, x + w - 10, y + 10, Tema.TEXTO_3);
        Pintor.rect(g, x + 1, y + 27, w - 2, 1, Tema.LINEA);

        Acceso.Estado e = Acceso.estado();
        String titulo;
        int colorTitulo;
        List<String> lineas = new ArrayList<>();
        switch (e)
        {
            case SIN_VINCULAR ->
            {
                titulo = "VINCULA TU MINECRAFT";
                colorTitulo = Tema.AMARILLO;
                lineas.add("El chat, el ranking, Farmermon y BloodDex son solo para miembros de MelteVia.");
                lineas.add("1. Pulsa CONSEGUIR MI CÓDIGO (se abre la web con tu código) o pídelo con /vincular en el Discord del clan.");
                lineas.add("2. Escribe en el chat del juego: /bd vincular CÓDIGO");
                lineas.add("3. La web comprueba que tienes el rol de miembro en Discord.");
            }
            case NO_MIEMBRO ->
            {
                titulo = "SIN ACCESO";
                colorTitulo = Tema.ROJO_VIVO;
                lineas.add(Acceso.aviso() != null ? Acceso.aviso()
                        : "Tu cuenta de Discord no tiene el rol de miembro de MelteVia.");
                lineas.add("Si ya eres del clan, pide el rol a un líder en Discord y pulsa «Comprobar otra vez».");
                if (Acceso.discord() != null)
                    lineas.add("Cuenta vinculada: " + Acceso.discord());
            }
            case SIN_CONEXION ->
            {
                titulo = "SIN CONEXIÓN CON LA WEB";
                colorTitulo = Tema.AMARILLO;
                lineas.add(Acceso.aviso() != null ? Acceso.aviso()
                        : "No se ha podido hablar con " + Config.url() + ".");
                lineas.add("Se reintentará solo. Para ver qué falla, cierra esto y escribe /bd conexion.");
            }
            default ->
            {
                // The time value divided by 300 and taken modulo 4 gives 0 to 3 dots, so the title
                // animates while the check is pending.
                int puntos = (int) (class_156.method_658() / 300 % 4);
                titulo = "COMPROBANDO TU ACCESO" + ".".repeat(puntos);
                colorTitulo = Tema.TEXTO;
                lineas.add("Preguntando a la web por tus roles de Discord…");
            }
        }
        g.method_51439(this.field_22793, class_2561.method_43470(titulo).method_27692(class_124.field_1067),
                x + 14, y + 40, colorTitulo, false);

        int ly = y + 56;
        for (String l : lineas)
        {
            Pintor.rect(g, x + 14, ly + 3, 2, 2, Tema.AMARILLO);
            // Each entry wraps to w - 40 pixels. Every wrapped row moves down 10 pixels and each
            // entry adds 4 more, while the small marker is drawn only beside the entry's first
            // row.
            for (class_5481 parte : this.field_22793.method_1728(class_2561.method_43470(l), w - 40))
            {
                g.method_51430(this.field_22793, parte, x + 22, ly, Tema.TEXTO_2, false);
                ly += 10;
            }
            ly += 4;
        }

        // Buttons sit 28 pixels above the panel's bottom edge and run left to right: boton returns
        // its width, and 6 pixels of gap are added after each button.
        int by = y + h - 28;
        int bx = x + 14;
        if (e == Acceso.Estado.SIN_VINCULAR)
        {
            bx += boton(g, bx, by, "CONSEGUIR MI CÓDIGO", true, mx, my, () ->
                    class_156.method_668().method_670(Config.url() + "/vincular")) + 6;
        }
        else
        {
            bx += boton(g, bx, by, "ABRIR LA WEB", true, mx, my, () ->
                    class_156.method_668().method_670(Config.url() + "/farmermon/clan")) + 6;
        }
        bx += boton(g, bx, by, e == Acceso.Estado.SIN_VINCULAR ? "COMPROBAR" : "COMPROBAR OTRA VEZ",
                false, mx, my, Acceso::reiniciar) + 6;
        // CERRAR is right-aligned using the same width formula as boton, text width plus 20, so it
        // ends 14 pixels from the panel's right edge.
        boton(g, x + w - 14 - (this.field_22793.method_1727("CERRAR") + 20), by, "CERRAR", false, mx, my, this::method_25419);
    }

    private void escudo(class_332 g, int x, int y, int s, float alfa)
    {
        RenderSystem.enableBlend();
        // The alpha of the shader color fades the texture; it is reset to 1 afterwards so that
        // later draws are not faded as well.
        RenderSystem.setShaderColor(1, 1, 1, alfa);
        // The whole 256×256 texture is scaled into an s×s square.
        g.method_25293(ESCUDO, x, y, s, s, 0, 0, 256, 256, 256, 256);
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    private int boton(class_332 g, int x, int y, String texto, boolean rojo, int mx, int my, Runnable accion)
    {
        int w = this.field_22793.method_1727(texto) + 20, h = 18;
        // The hover test uses the same half-open bounds as the click test in method_25402, so
        // highlighting and clicking agree at the edges.
        boolean encima = mx >= x && mx < x + w && my >= y && my < y + h;
        Boton.pintar(g, this.field_22793, x, y, w, h, texto,
                rojo ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO,
                true, Boton.hover(x, y, w, encima), false);
        // Registering the zone while painting is what makes the button clickable; a button that
        // was not drawn this frame cannot be clicked.
        zonas.add(new Zona(x, y, w, h, accion));
        return w;
    }

    @Override
    public boolean method_25402(double mx, double my, int boton)
    {
        // Only button 0 is handled here. The first zone containing the point runs its action and
        // consumes the click; anything else goes to the superclass.
        if (boton == 0)
            for (Zona z : zonas)
                if (mx >= z.x && mx < z.x + z.w && my >= z.y && my < z.y + z.h)
                {
                    z.accion.run();
                    return true;
                }
        return super.method_25402(mx, my, boton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods)
    {
        // Escape always closes through method_25419, the same action as the CERRAR button.
        if (key == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true; }
        return super.method_25404(key, scan, mods);
    }
}
