// Stand-in de Minecraft: class_304 (KeyBinding). Cada atajo se apunta al crearse; onKeyPressed
// (method_1420) suma una pulsación a los atajos de esa tecla y wasPressed (method_1436) las gasta.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    /** KEYS_BY_ID */
    private static final Map<String, class_304> field_1657 = new LinkedHashMap<>();

    private final String clave;
    private final String categoria;
    private final class_3675.class_306 porDefecto;
    /** boundKey */
    public class_3675.class_306 field_1655;
    private boolean pulsada;
    private int veces;

    public class_304(String clave, class_3675.class_307 tipo, int codigo, String categoria) {
        this.clave = clave;
        this.categoria = categoria;
        this.porDefecto = tipo.method_1447(codigo);
        this.field_1655 = porDefecto;
        synchronized (field_1657) { field_1657.put(clave, this); }
    }

    public class_304(String clave, int codigo, String categoria) {
        this(clave, class_3675.class_307.field_1668, codigo, categoria);
    }

    /** onKeyPressed: una pulsación más para los atajos de esa tecla. */
    public static void method_1420(class_3675.class_306 tecla) {
        for (class_304 k : todas()) if (k.field_1655 == tecla) k.veces++;
    }

    /** setKeyPressed */
    public static void method_1416(class_3675.class_306 tecla, boolean pulsada) {
        for (class_304 k : todas()) if (k.field_1655 == tecla) k.pulsada = pulsada;
    }

    /** unpressAll */
    public static void method_1437() {
        for (class_304 k : todas()) { k.pulsada = false; }
    }

    /** Todos los atajos creados (solo del stand-in). */
    public static List<class_304> todas() {
        synchronized (field_1657) { return new ArrayList<>(field_1657.values()); }
    }

    /** wasPressed */
    public boolean method_1436() {
        if (veces == 0) return false;
        veces--;
        return true;
    }

    /** isPressed */
    public boolean method_1434() { return pulsada; }
    /** setPressed */
    public void method_23481(boolean b) { pulsada = b; }
    /** isUnbound */
    public boolean method_1415() { return field_1655.method_1444() == -1; }
    /** matchesKey */
    public boolean method_1417(int codigo, int scan) {
        if (codigo == -1) return field_1655.method_1442() == class_3675.class_307.field_1671 && field_1655.method_1444() == scan;
        return field_1655.method_1442() == class_3675.class_307.field_1668 && field_1655.method_1444() == codigo;
    }
    /** getTranslationKey */
    public String method_1431() { return clave; }
    /** getCategory */
    public String method_1423() { return categoria; }
    /** getDefaultKey */
    public class_3675.class_306 method_1429() { return porDefecto; }
    /** setBoundKey */
    public void method_1422(class_3675.class_306 k) { field_1655 = k; }
    /** getBoundKeyTranslationKey */
    public String method_1428() { return field_1655.method_1441(); }
    /** getBoundKeyLocalizedText */
    public class_2561 method_16007() { return field_1655.method_27445(); }
    /** isDefault */
    public boolean method_1427() { return field_1655 == porDefecto; }

    @Override
    public int compareTo(class_304 o) {
        int c = categoria.compareTo(o.categoria);
        return c != 0 ? c : clave.compareTo(o.clave);
    }

    @Override
    public String toString() {
        return clave + "=" + field_1655.method_1441();
    }

    /** Solo del stand-in: una pulsación de este atajo aunque no tenga tecla (para el lanzador). */
    public void pulsar() {
        veces++;
    }
}
