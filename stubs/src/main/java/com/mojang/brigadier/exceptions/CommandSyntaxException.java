// Stand-in de Brigadier: CommandSyntaxException. getMessage() da el motivo y la línea hasta el error.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String motivo;
    private final String entrada;
    private final int cursor;

    public CommandSyntaxException(String motivo, String entrada, int cursor) {
        super(motivo, null, false, false);
        this.motivo = motivo;
        this.entrada = entrada;
        this.cursor = cursor;
    }

    /** El motivo sin la posición. */
    public String getRawMessage() {
        return motivo;
    }

    public String getInput() {
        return entrada;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (entrada == null || cursor < 0) return motivo;
        int c = Math.min(cursor, entrada.length());
        String antes = entrada.substring(Math.max(0, c - 10), c);
        // Same layout as Brigadier but in Spanish, and it prints the clamped position where
        // Brigadier prints the raw cursor.
        return motivo + " en la posición " + c + ": " + (c > 10 ? "..." : "") + antes + "<--[AQUÍ]";
    }
}
