// Stand-in de Cobblemon: api.storage.pc.PCPosition (caja y hueco, desde 0).
package com.cobblemon.mod.common.api.storage.pc;

public class PCPosition {
    private final int box;
    private final int slot;

    public PCPosition(int box, int slot) {
        this.box = box;
        this.slot = slot;
    }

    public int getBox() { return box; }

    public int getSlot() { return slot; }

    /**
     * One-based Spanish text, unlike Cobblemon's data-class toString.
     */
    @Override
    public String toString() { return "caja " + (box + 1) + ", hueco " + (slot + 1); }
}
