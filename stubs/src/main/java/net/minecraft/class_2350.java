// Stand-in de Minecraft: class_2350 (Direction) con su eje (class_2351).
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    private final String nombre;
    private final int dx, dy, dz;

    class_2350(String nombre, int dx, int dy, int dz) {
        this.nombre = nombre;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** getOffsetX / getOffsetY / getOffsetZ */
    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }
    /** getName */
    public String method_10151() { return nombre; }

    /** getAxis */
    public class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    /** getOpposite */
    public class_2350 method_10153() {
        for (class_2350 d : values()) if (d.dx == -dx && d.dy == -dy && d.dz == -dz) return d;
        return this;
    }

    /** rotateYClockwise: norte → este → sur → oeste. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("No se puede girar " + nombre);
        };
    }

    /** rotateYCounterclockwise */
    public class_2350 method_10160() {
        return method_10170().method_10153();
    }

    /** fromRotation(yaw): 0 = sur, 90 = oeste, 180 = norte, 270 = este. */
    public static class_2350 method_10150(double yaw) {
        int i = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        return new class_2350[]{field_11035, field_11039, field_11043, field_11034}[i];
    }

    /** Direction.Axis */
    public enum class_2351 {
        field_11048("x"), field_11052("y"), field_11051("z");

        private final String nombre;

        class_2351(String nombre) { this.nombre = nombre; }

        /** isHorizontal */
        public boolean method_10179() { return this != field_11052; }
        /** isVertical */
        public boolean method_10178() { return this == field_11052; }
        /** getName */
        public String method_10176() { return nombre; }
    }
}
