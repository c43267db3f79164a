// Stand-in de Brigadier: com.mojang.brigadier.StringReader (lector de la línea con cursor).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Reads only unquoted strings and integers, while Brigadier's StringReader also reads quoted
 * strings, booleans, longs, floats and doubles.
 */
public final class StringReader {
    private final String texto;
    private int cursor;

    public StringReader(String texto) {
        this.texto = texto;
    }

    public String getString() {
        return texto;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < texto.length();
    }

    public char peek() {
        return texto.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return texto.substring(cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int inicio = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return texto.substring(inicio, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int inicio = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        String numero = texto.substring(inicio, cursor);
        if (numero.isEmpty()) throw new CommandSyntaxException("Se esperaba un número entero", texto, cursor);
        try {
            return Integer.parseInt(numero);
        } catch (NumberFormatException e) {
            cursor = inicio;
            throw new CommandSyntaxException("Número entero no válido: «" + numero + "»", texto, cursor);
        }
    }
}
