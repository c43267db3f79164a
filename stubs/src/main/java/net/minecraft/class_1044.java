// Stand-in de Minecraft: class_1044 (AbstractTexture).
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    /** bilinear, mipmap */
    protected boolean field_5203, field_5204;

    /** setFilter */
    public void method_4527(boolean suave, boolean mipmap) {
        field_5203 = suave;
        field_5204 = mipmap;
    }

    /** getGlId */
    public int method_4624() { return 0; }

    @Override
    public void close() {}
}
