// Stand-in de Minecraft: class_1297 (Entity): id, UUID, posición, mirada y mundo.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger SIGUIENTE_ID = new AtomicInteger(1);

    private int id = SIGUIENTE_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    /** world */
    public class_1937 field_6002;
    private class_2561 nombre;

    public class_1297(class_1937 mundo) {
        this.field_6002 = mundo;
    }

    /** getId */
    public int method_5628() { return id; }
    /** setId */
    public void method_5838(int id) { this.id = id; }
    /** getUuid */
    public UUID method_5667() { return uuid; }
    /** setUuid */
    public void method_5826(UUID u) { this.uuid = u; }
    /** getWorld */
    public class_1937 method_37908() { return field_6002; }

    /** getX / getY / getZ */
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /** getPos */
    public class_243 method_19538() { return new class_243(x, y, z); }
    /** getBlockPos */
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    /** setPosition */
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** getEyeY */
    public double method_23320() { return y + 1.62; }

    /** getYaw / getPitch */
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    /** setYaw / setPitch */
    public void method_36456(float v) { yaw = v; }
    /**
     * Clamps to ±90 here, while Minecraft's setPitch stores any finite value and clamps only in
     * changeLookDirection.
     */
    public void method_36457(float v) { pitch = Math.max(-90f, Math.min(90f, v)); }

    /** changeLookDirection: como el ratón, 0,15° por unidad. */
    public void method_5872(double dx, double dy) {
        yaw += (float) dx * 0.15f;
        method_36457(pitch + (float) dy * 0.15f);
    }

    /** getHorizontalFacing */
    public class_2350 method_5735() {
        return class_2350.method_10150(yaw);
    }

    /** squaredDistanceTo(Entity) */
    public double method_5858(class_1297 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** squaredDistanceTo(x, y, z) */
    public double method_5649(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceTo */
    public float method_5739(class_1297 o) {
        return (float) Math.sqrt(method_5858(o));
    }

    /** getName */
    public class_2561 method_5477() {
        // Without a custom name this gives the Java class's simple name, where Minecraft uses the
        // entity type's name.
        return nombre != null ? nombre : class_2561.method_43470(getClass().getSimpleName());
    }

    /** setCustomName */
    public void method_5665(class_2561 n) { nombre = n; }

    /** getDisplayName */
    public class_2561 method_5476() { return method_5477(); }

    /** getScoreboardTeam */
    public class_268 method_5781() {
        return field_6002 == null ? null : field_6002.method_8428().method_1164(method_5477().getString());
    }

    /** isRemoved */
    public boolean method_31481() { return false; }

    /** isAlive */
    public boolean method_5805() { return true; }
}
