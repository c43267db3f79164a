package net.meltevia.accesorios;

/**
 * Donaciones al banco del clan.
 * <p>
 * No engancha nada todavía. Cada depósito al banco ya se avisa al bot desde
 * chat.MessageParser; confirmar una donación propia con {@link DonacionMensaje}
 * pide saber cuánto se iba a donar y dónde contarla, y nada en el mod lo dice.
 */
final class Donaciones {
    private Donaciones() {}

    static void init() {}
}
