package net.meltevia.tienda;

import java.util.function.BiFunction;

import net.meltevia.farmers.Acceso;
import net.meltevia.farmers.PantallaAcceso;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Punto de entrada al perfil. El vestuario se conecta desde fuera a través de
 * {@link #vestidor}.
 */
public final class Perfil {

    /** Las secciones del perfil, en el orden en que se muestran. */
    public static final int TARJETA = 0;
    /**
     * These values are the tab indices when vestidor is set; indice and seccionEn remap them when
     * it is not.
     */
    public static final int TITULOS = 1;
    public static final int BANNER = 2;
    public static final int VESTIDOR = 3;
    public static final int REGALOS = 4;
    /** La sección de Gotas; la abre el vestidor. */
    public static final int GOTAS = 5;

    private Perfil() {}

    private static final String[] SECCIONES =
            { "Mi tarjeta", "Títulos", "Banner", "Vestuario", "Regalos", "Mis Gotas" };
    private static final String[] CORTAS =
            { "Tarjeta", "Títulos", "Banner", "Vestuario", "Regalos", "Gotas" };

    /** Vestuario disponible: sin él, las secciones Vestuario y Mis Gotas no se muestran. */
    public static BiFunction<class_437, Boolean, class_437> vestidor; // (volver, secciónGotas)
    public static String avisoVestuario;
    public static boolean regaloAccesorio;

    public static String[] secciones() {
        // Without vestidor, Vestuario and Mis Gotas drop out and four tabs remain.
        return vestidor != null ? SECCIONES : new String[] { SECCIONES[0], SECCIONES[1], SECCIONES[2], SECCIONES[4] };
    }

    public static String[] cortas() {
        return vestidor != null ? CORTAS : new String[] { CORTAS[0], CORTAS[1], CORTAS[2], CORTAS[4] };
    }

    /** Índice de la sección {@code s} dentro de la lista que se muestre (sin vestuario, Regalos corre). */
    public static int indice(int s) {
        if (vestidor != null) return s;
        // Example: 0, 1 and 2 stay the same, REGALOS gives 3, and VESTIDOR or GOTAS fall back to
        // 2.
        return s == REGALOS ? 3 : Math.min(s, BANNER); // sin vestuario: Regalos pasa a la cuarta pestaña
    }

    /** Lo contrario de {@link #indice}: qué sección es la número {@code i} de la lista acortada. */
    public static int seccionEn(int i) {
        if (vestidor != null) return i;
        // Only index 3 changes, to REGALOS (4).
        return i == 3 ? REGALOS : i; // sin vestuario la cuarta pestaña son los regalos
    }

    /**
     * Abre el perfil a la sección pedida. Sin ser miembro, primero la pantalla de
     * acceso, que lleva después al perfil propio.
     */
    public static void abrir(int seccion, class_437 volver) {
        class_310 mc = class_310.method_1551();
        if (!Acceso.miembro()) {
            // After access it opens your own profile on its default section; seccion and volver
            // are not used.
            mc.method_1507(new PantallaAcceso("PERFIL",
                    () -> new PantallaIdentidad(null)));
            return;
        }
        // Vestuario y Gotas van al vestidor si existe; el resto, al perfil propio.
        if ((seccion == VESTIDOR || seccion == GOTAS) && vestidor != null) {
            // The Boolean is true only for GOTAS.
            mc.method_1507(vestidor.apply(volver, seccion == GOTAS));
            return;
        }
        PantallaIdentidad p = new PantallaIdentidad(volver);
        p.irA(seccion);
        mc.method_1507(p);
    }
}
