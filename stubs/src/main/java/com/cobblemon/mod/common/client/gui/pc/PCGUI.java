// Stand-in de Cobblemon: client.gui.pc.PCGUI, la pantalla de la PC (marco de 349×205 en el centro). Dibuja
// el número de caja, las flechas ◀ ▶ y el nombre de cada Pokémon de la caja a la vista (rejilla de 6×5);
// las flechas o las teclas ←/→ cambian de caja.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class PCGUI extends class_437 {
    public static final int BASE_WIDTH = 349;
    public static final int BASE_HEIGHT = 205;

    private final ClientPC pc;
    private final ClientParty party;
    private final PCGUIConfiguration configuration;
    private final StorageWidget storage = new StorageWidget();

    public PCGUI(ClientPC pc, ClientParty party, PCGUIConfiguration configuration) {
        super(class_2561.method_43470("PC"));
        this.pc = pc;
        this.party = party;
        this.configuration = configuration;
    }

    public ClientPC getPc() { return pc; }

    public ClientParty getParty() { return party; }

    public PCGUIConfiguration getConfiguration() { return configuration; }

    public StorageWidget getStorage() { return storage; }

    /**
     * Only marks the widget as loaded, unlike Cobblemon's init, which builds the real child
     * widgets and buttons.
     */
    @Override
    protected void method_25426() {
        storage.setScreenLoaded(true);
    }

    @Override
    public boolean method_25421() { return false; }

    private int x0() { return (field_22789 - BASE_WIDTH) / 2; }

    private int y0() { return (field_22790 - BASE_HEIGHT) / 2; }

    private void cambiarCaja(int paso) {
        int n = pc.getBoxes().size();
        storage.setBox(((storage.getBox() + paso) % n + n) % n);
    }

    /**
     * Draws a flat frame with text labels, unlike Cobblemon's textured screen with its party panel
     * and model preview.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        int x = x0(), y = y0();
        g.method_25294(x, y, x + BASE_WIDTH, y + BASE_HEIGHT, 0xFF2B3A55);
        g.method_51433(field_22793, "◀", x + 4, y + 4, 0xFFFFFFFF, false);
        g.method_51433(field_22793, "Caja " + (storage.getBox() + 1) + " de " + pc.getBoxes().size(), x + 40, y + 4, 0xFFFFFFFF, false);
        g.method_51433(field_22793, "▶", x + BASE_WIDTH - 12, y + 4, 0xFFFFFFFF, false);
        List<Pokemon> huecos = pc.getBoxes().get(storage.getBox()).getSlots();
        int w = BASE_WIDTH / 6, h = (BASE_HEIGHT - 20) / 5;
        for (int i = 0; i < huecos.size(); i++) {
            Pokemon p = huecos.get(i);
            if (p == null) continue;
            String nombre = p.getDisplayName(false).getString() + (p.getShiny() ? "✦" : "");
            g.method_51433(field_22793, nombre.length() > 9 ? nombre.substring(0, 9) : nombre,
                    x + 2 + (i % 6) * w, y + 20 + (i / 6) * h, 0xFFFFFFFF, false);
        }
        super.method_25394(g, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int boton) {
        if (my >= y0() && my < y0() + 16) {
            if (mx >= x0() && mx < x0() + 20) { cambiarCaja(-1); return true; }
            if (mx >= x0() + BASE_WIDTH - 20 && mx < x0() + BASE_WIDTH) { cambiarCaja(1); return true; }
        }
        return super.method_25402(mx, my, boton);
    }

    @Override
    public boolean method_25404(int tecla, int scan, int mods) {
        if (tecla == 262 || tecla == 263) {
            cambiarCaja(tecla == 262 ? 1 : -1);
            return true;
        }
        return super.method_25404(tecla, scan, mods);
    }
}
