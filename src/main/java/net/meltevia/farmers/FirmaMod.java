package net.meltevia.farmers;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Comprueba que un jar descargado lo firmó el clan. La firma es Ed25519 (la trae Java 17)
 * sobre el texto UTF-8 {@code "meltevia\n" + versión + "\n" + SHA-256 del jar en hex
 * minúsculas}, y la web la manda en base64 en el campo "firma" de la acción version. Así
 * una firma vale solo para ese jar y esa versión: no se puede colar un jar viejo con el
 * número de una versión nueva. La clave privada no va en el mod; solo la pública.
 */
public final class FirmaMod {
    private FirmaMod() {}

    /** Clave pública Ed25519 del clan (X.509, base64). */
    private static final String CLAVE =
            "MCowBQYDK2VwAyEAMRHUV0JFYhK0q5++lEQVKFX4FoL9k1L83WpAdHP5y7Y=";

    /** Lo mismo que admite Actualizador en los nombres de archivo: de 2 a 4 números. */
    public static boolean versionValida(String version) {
        return version != null && version.matches("\\d{1,4}(?:\\.\\d{1,4}){1,3}");
    }

    /** null si {@code firma} es una firma buena de esos bytes para esa versión; si no, el
     *  motivo. */
    public static String comprobar(byte[] datos, String version, String firma) {
        if (!versionValida(version)) return "la versión «" + version + "» no es válida";
        if (datos == null || datos.length == 0) return "el archivo descargado está vacío";
        byte[] f;
        try {
            f = Base64.getDecoder().decode(firma == null ? "" : firma.trim());
        } catch (IllegalArgumentException e) {
            return "la firma no es base64";
        }
        if (f.length != 64) return "la firma no tiene el tamaño de una firma Ed25519";
        try {
            PublicKey clave = KeyFactory.getInstance("Ed25519")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(CLAVE)));
            Signature s = Signature.getInstance("Ed25519");
            s.initVerify(clave);
            byte[] resumen = MessageDigest.getInstance("SHA-256").digest(datos);
            s.update(("meltevia\n" + version + "\n" + HexFormat.of().formatHex(resumen))
                    .getBytes(StandardCharsets.UTF_8));
            return s.verify(f) ? null : "la firma no corresponde al archivo descargado";
        } catch (Exception e) {
            return "no se pudo comprobar la firma (" + e.getClass().getSimpleName() + ")";
        }
    }
}
