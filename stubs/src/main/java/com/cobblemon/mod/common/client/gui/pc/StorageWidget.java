// Stand-in de Cobblemon: client.gui.pc.StorageWidget, la rejilla de la PC: caja a la vista, si ya cargó,
// el Pokémon cogido con el ratón (aquí nunca) y la confirmación de liberar (aquí nunca).
package com.cobblemon.mod.common.client.gui.pc;

public class StorageWidget {
    private int box;
    private boolean screenLoaded;

    public boolean getScreenLoaded() { return screenLoaded; }

    public void setScreenLoaded(boolean screenLoaded) { this.screenLoaded = screenLoaded; }

    /** El hueco cogido con el ratón, o null. */
    public Object getGrabbedSlot() { return null; }

    public boolean getDisplayConfirmRelease() { return false; }

    public void resetSelected() {}

    /** Caja a la vista, desde 0. */
    public int getBox() { return box; }

    public void setBox(int box) { this.box = box; }
}
