// Stand-in de Minecraft: class_4184 (Camera): dónde está la cámara.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw, pitch;

    /** getPos */
    public class_243 method_19326() { return pos; }
    /** getRotation */
    public org.joml.Quaternionf method_23767() {
        return new org.joml.Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
    }
    /** getYaw / getPitch */
    public float method_19330() { return yaw; }
    public float method_19329() { return pitch; }

    /** Coloca la cámara en los ojos de una entidad (solo del stand-in). */
    public void seguir(class_1297 e) {
        pos = new class_243(e.method_23317(), e.method_23320(), e.method_23321());
        yaw = e.method_36454();
        pitch = e.method_36455();
    }
}
