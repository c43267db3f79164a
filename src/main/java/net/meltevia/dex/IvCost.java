package net.meltevia.dex;

/**
 * Coste en $ de subir los IV de un pokémon.
 */
public final class IvCost {

    private IvCost() {}

    /** Tabla para mostrar en la ficha. */
    public static final String[][] TABLE = {
            {"1 – 10",  "$1.500"},
            {"11 – 15", "$3.000"},
            {"16 – 20", "$6.000"},
            {"21 – 25", "$10.000"},
            {"26 – 28", "$20.000"},
            {"29 – 31", "$50.000"},
    };

    /** Coste de pasar de `iv` a `iv+1` (en $). */
    public static long nextPoint(int iv) {
        // The price depends on the IV before the step. For example, 10→11 costs 1,500 but 11→12
        // costs 3,000.
        if (iv <= 10) return 1_500;
        if (iv <= 15) return 3_000;
        if (iv <= 20) return 6_000;
        if (iv <= 25) return 10_000;
        if (iv <= 28) return 20_000;
        return 50_000;
    }

    /** Coste de llevar un IV de `from` a `to` (suma de puntos intermedios). */
    public static long between(int from, int to) {
        long total = 0;
        // from is raised to 0 and to is capped at 31, and from >= to costs 0. Example: between(9,
        // 12) = 1,500 + 1,500 + 3,000 = 6,000.
        for (int iv = Math.max(0, from); iv < Math.min(31, to); iv++) total += nextPoint(iv);
        return total;
    }

    /** Coste de llevar un IV a 31. */
    public static long toMax(int iv) {
        return between(iv, 31);
    }
}
