// Stand-in de Minecraft: class_1799 (ItemStack): ítem + cantidad (+ nombre propio opcional).
package net.minecraft;

public class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int cantidad;
    /** Solo del stand-in: nombre propio (gana al componente CUSTOM_NAME). */
    public class_2561 nombrePropio;
    private final java.util.Map<class_9331<?>, Object> componentes = new java.util.HashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int cantidad) {
        this.item = item == null ? null : item.method_8389();
        this.cantidad = cantidad;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || cantidad <= 0;
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 i) {
        return method_7909() == i;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : cantidad;
    }

    /** setCount */
    public void method_7939(int n) {
        cantidad = n;
    }

    /** increment */
    public void method_7933(int n) {
        cantidad += n;
    }

    /** decrement */
    public void method_7934(int n) {
        cantidad -= n;
    }

    /** getMaxCount */
    public int method_7914() {
        // In this stub the limit comes from the item, which gives 64 for every item, whereas
        // Minecraft reads the stack's max stack size component.
        return method_7909().method_7882();
    }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, cantidad);
        c.nombrePropio = nombrePropio;
        c.componentes.putAll(componentes);
        return c;
    }

    /** getName */
    public class_2561 method_7964() {
        if (nombrePropio != null) return nombrePropio;
        class_2561 n = method_57824(class_9334.field_49631);
        return n != null ? n : method_7909().method_7864(this);
    }

    /** get(ComponentType) */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> tipo) {
        return (T) componentes.get(tipo);
    }

    /** set(ComponentType, value): devuelve el valor anterior. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> tipo, T valor) {
        return (T) (valor == null ? componentes.remove(tipo) : componentes.put(tipo, valor));
    }

    /** contains(ComponentType) */
    public boolean method_57826(class_9331<?> tipo) {
        return componentes.containsKey(tipo);
    }

    /** areItemsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909();
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
