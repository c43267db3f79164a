package net.meltevia.farmers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * El procesito que termina una actualización. Lo lanza Actualizador desde una copia del
 * jar del mod, sin Minecraft en el classpath (por eso aquí solo se usa Java), con:
 * {@code <pid de Minecraft> <jar actual> <jar .nuevo> <destino meltevia-v.jar> <registro.log>}.
 * Espera a que Minecraft se cierre, aparta el jar actual, pone el nuevo en su sitio y
 * apunta en el registro lo que hizo.
 */
public final class Instalador {
    private Instalador() {}

    /** Intentos de mover los jars: en Windows el archivo sigue bloqueado un rato tras cerrar. */
    private static final int INTENTOS = 20;

    private static Path registro;

    public static void main(String[] args) {
        if (args.length < 5) {
            System.err.println("Uso: Instalador <pid> <jar actual> <jar nuevo> <destino> <registro.log>");
            return;
        }
        registro = Path.of(args[4]);
        Path actual = Path.of(args[1]), nuevo = Path.of(args[2]), destino = Path.of(args[3]);
        try {
            long pid = Long.parseLong(args[0]);
            apuntar("Esperando a que se cierre Minecraft (pid " + pid + ")…");
            ProcessHandle.of(pid).ifPresent(p -> p.onExit().join());
            apuntar("Minecraft cerrado.");
            instalar(actual, nuevo, destino);
        } catch (Exception e) {
            apuntar("Error: " + e);
        }
    }

    /** Aparta el jar actual como .viejo, mete el nuevo y borra el viejo. Si el nuevo no
     *  entra, el actual vuelve a su sitio. */
    static boolean instalar(Path actual, Path nuevo, Path destino) throws InterruptedException {
        if (!Files.isRegularFile(nuevo)) {
            apuntar("No está " + nuevo + ": nada que instalar.");
            return false;
        }
        Path viejo = actual.resolveSibling(actual.getFileName() + ".viejo");
        boolean apartado = false;
        if (Files.exists(actual) && !actual.equals(destino)) {
            if (!mover(actual, viejo)) {
                apuntar("No se pudo apartar " + actual + ": la instalación se deja para otra vez.");
                return false;
            }
            apartado = true;
        }
        if (!mover(nuevo, destino)) {
            apuntar("No se pudo poner " + destino + ".");
            if (apartado && mover(viejo, actual)) apuntar("El mod anterior vuelve a su sitio.");
            return false;
        }
        try {
            if (apartado) Files.deleteIfExists(viejo);
        } catch (IOException e) {
            apuntar("No se pudo borrar " + viejo + " (se borra al abrir Minecraft): " + e.getMessage());
        }
        apuntar("Instalado " + destino.getFileName() + " en lugar de " + actual.getFileName() + ".");
        return true;
    }

    /** Mueve reemplazando, con reintentos de medio segundo. */
    private static boolean mover(Path de, Path a) throws InterruptedException {
        for (int i = 1; i <= INTENTOS; i++) {
            try {
                Files.move(de, a, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                if (i == INTENTOS) apuntar("Falló mover " + de + " a " + a + ": " + e);
                else Thread.sleep(500);
            }
        }
        return false;
    }

    /** Una línea con la hora en registro.log (y en la salida, por si se lanza a mano). */
    private static void apuntar(String linea) {
        String l = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                + " " + linea;
        System.out.println(l);
        try {
            Files.writeString(registro, l + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignorada) { /* sin registro no se deja de instalar */ }
    }
}
