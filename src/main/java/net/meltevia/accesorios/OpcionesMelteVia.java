package net.meltevia.accesorios;

/**
 * Opciones de MelteVia para los accesorios.
 * <p>
 * No registra nada todavía: ninguna parte del mod lee ni abre estas opciones.
 */
final class OpcionesMelteVia {
    /**
     * Static use only; no instance is ever made.
     */
    private OpcionesMelteVia() {}

    /**
     * Empty body, so calling it has no effect.
     */
    static void init() {}
}
