/*
 * Checks whether a chat line is the clan-bank deposit confirmation for a given nick and an exact
 * amount.
 */
package net.meltevia.accesorios;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reconoce el mensaje de chat que confirma un depósito en el banco del clan. */
final class DonacionMensaje {
    private static final String NUMERO = "([0-9][0-9.,]*(?:E-?[0-9]+)?)";

    private DonacionMensaje() {}

    static boolean coincide(String texto, String nick, long cantidad) {
        // Up to 32 leading characters that are neither letters nor digits are allowed, and the
        // nick is quoted literally.
        Matcher m = Pattern.compile("^[^\\p{L}\\p{N}]{0,32}" + Pattern.quote(nick)
                + " ha guardado \\$" + NUMERO + " en el banco del clan\\. Balance: \\$"
                + NUMERO + "\\.?$").matcher(texto.trim());
        if (!m.matches()) return false;
        BigDecimal leido = numero(m.group(1));
        // compareTo ignores scale, so "1000.00" matches 1000.
        return leido != null && leido.compareTo(BigDecimal.valueOf(cantidad)) == 0;
    }

    static BigDecimal numero(String t) {
        t = t.replaceAll("^[.\\s]+|[.\\s]+$", "");
        // "1.234.567" becomes 1234567, while "1.5" stays a decimal; commas are always stripped, so
        // "1,234" becomes 1234.
        if (t.matches("\\d{1,3}(\\.\\d{3})+")) t = t.replace(".", "");
        try { return new BigDecimal(t.replace(",", "")); }
        catch (NumberFormatException e) { return null; }
    }
}
