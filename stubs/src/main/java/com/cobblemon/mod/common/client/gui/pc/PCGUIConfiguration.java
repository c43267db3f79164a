// Stand-in de Cobblemon: client.gui.pc.PCGUIConfiguration. selectOverride no es null cuando la PC se abre
// para elegir un Pokémon.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.function.BiConsumer;

public class PCGUIConfiguration {
    private final BiConsumer<PCGUI, Pokemon> selectOverride;

    public PCGUIConfiguration() {
        this(null);
    }

    public PCGUIConfiguration(BiConsumer<PCGUI, Pokemon> selectOverride) {
        this.selectOverride = selectOverride;
    }

    public BiConsumer<PCGUI, Pokemon> getSelectOverride() { return selectOverride; }
}
