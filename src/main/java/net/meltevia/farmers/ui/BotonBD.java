package net.meltevia.farmers.ui;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

/** Botón de la mod: se comporta como un botón del juego pero se pinta con
 *  {@link Boton}, con la letra elegida en {@link Letra}. */
public class BotonBD extends class_4185 {

    // true = estilo PRINCIPAL; false = SECUNDARIO.
    private final boolean primario;

    /**
     * primario only picks the style; the press handler goes to the game button unchanged.
     */
    public BotonBD(int x, int y, int w, int h, class_2561 texto, boolean primario, class_4185.class_4241 alPulsar) {
        super(x, y, w, h, texto, alPulsar, field_40754);
        this.primario = primario;
    }

    /** Atajo para un botón secundario con su etiqueta. */
    public static BotonBD de(int x, int y, int w, int h, String texto, class_4185.class_4241 alPulsar) {
        return new BotonBD(x, y, w, h, class_2561.method_43470(texto), false, alPulsar);
    }

    /** Constructor por pasos: {@code BotonBD.crear(texto, this::accion).bounds(x, y, w, h).build()}. */
    public static Constructor crear(class_2561 texto, class_4185.class_4241 alPulsar) {
        return new Constructor(texto, alPulsar);
    }

    public static final class Constructor {
        private final class_2561 texto;
        private final class_4185.class_4241 alPulsar;
        /**
         * Without bounds(), build gives a 150×20 button at 0,0.
         */
        private int x, y, w = 150, h = 20;
        private class_7919 ayuda;
        private boolean primario;

        private Constructor(class_2561 texto, class_4185.class_4241 alPulsar) {
            this.texto = texto;
            this.alPulsar = alPulsar;
        }

        public Constructor bounds(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            return this;
        }

        public Constructor tooltip(class_7919 ayuda) {
            this.ayuda = ayuda;
            return this;
        }

        /** Marca el botón con el estilo PRINCIPAL. */
        public Constructor principal() {
            this.primario = true;
            return this;
        }

        public BotonBD build() {
            BotonBD b = new BotonBD(x, y, w, h, texto, primario, alPulsar);
            if (ayuda != null) b.method_47400(ayuda);
            return b;
        }
    }

    @Override
    protected void method_48579(net.minecraft.class_332 g, int mx, int my, float delta) {
        // The label is read on every draw, so a changed message shows on the next frame.
        String vigencia = method_25369().getString();
        // A disabled button never counts as hovered, so its animation fades back to 0.
        boolean hover = method_25367() && this.field_22763;    // encima y activo
        // The hover key is the box, so two buttons with the same box share one animation and a
        // moved button starts a new one; pulsado is always false, so these buttons never sink.
        Boton.pintar(g, Letra.fuente(), method_46426(), method_46427(), method_25368(), method_25364(),
                vigencia,
                primario ? Boton.Estilo.PRINCIPAL : Boton.Estilo.SECUNDARIO, this.field_22763,
                Boton.hover(method_46426(), method_46427(), method_25368(), hover), false);
    }
}
