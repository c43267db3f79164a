/*
 * Checks the connection to the configured server on a background thread and reports each step in
 * chat as a success line, a failure line or an indented tip. The steps run in order: address
 * lookup, a plain TCP connect, a TLS handshake for https URLs, then an HTTP health request whose
 * Date header is compared with the local clock. A failed lookup, connect or TLS step prints its
 * tips and a help link, then ends the check. A volatile flag stops a second run from starting
 * while one is still in progress.
 */
package net.meltevia.farmers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Revisión paso a paso de por qué no conecta, con el resultado en lenguaje sencillo:
 * cada fallo lleva qué hacer justo debajo.
 */
public final class Diagnostico {

    /**
     * Volatile so that the reset done on the worker thread is seen by the thread that calls
     * ejecutar next.
     */
    private static volatile boolean enCurso;

    private Diagnostico() {
    }

    public static void ejecutar() {
        if (enCurso) {
            Mensajes.info("Ya estoy revisando la conexión, espera un momento…");
            return;
        }
        enCurso = true;
        Mensajes.info("Revisando la conexión con " + Config.url() + "…");
        // whenComplete also runs when revisar ends with an exception, such as a malformed URL
        // rejected by URI.create, so the flag never stays set.
        CompletableFuture.runAsync(Diagnostico::revisar)
                .whenComplete((r, e) -> enCurso = false); // sea cual sea el desenlace, el cerrojo se suelta
    }

    /**
     * ok, mal and consejo differ only in the prefix mark and its colour; all three go through
     * linea.
     */
    private static void ok(String texto) {
        linea("✔ ", class_124.field_1060, texto);
    }

    private static void mal(String texto) {
        linea("✖ ", class_124.field_1061, texto);
    }

    private static void consejo(String texto) {
        linea("   → ", class_124.field_1065, texto);
    }

    private static void linea(String marca, class_124 color, String texto) {
        // The chat line is posted through execute instead of being sent directly from the worker
        // thread. The marker takes the given colour and the body text a fixed style.
        class_310.method_1551().execute(() -> Mensajes.chat(class_2561.method_43470(marca)
                .method_27692(color)
                .method_10852(class_2561.method_43470(texto).method_27692(class_124.field_1080))));
    }

    /** Tras un fallo, dónde pedir más ayuda. */
    private static void ayudaFinal() {
        // The help link is built from the URL configured at the moment of the call.
        class_310.method_1551().execute(() -> Mensajes.chat(class_2561
                .method_43470("   Más ayuda: ").method_27692(class_124.field_1080)
                .method_10852(Mensajes.enlace(Config.url() + "/ayuda", Config.url() + "/ayuda"))
                .method_10852(class_2561.method_43470(" · Si no lo arreglas, manda una captura de esto al staff.")
                        .method_27692(class_124.field_1080))));
    }

    private static void revisar() {
        // A malformed URL throws here, before any step is reported.
        URI uri = URI.create(Config.url());
        String host = uri.getHost();
        boolean https = "https".equals(uri.getScheme());
        int puerto = uri.getPort() > 0 ? uri.getPort() : (https ? 443 : 80);

        // 1) ¿Se encuentra el servidor en internet? (DNS)
        InetAddress[] ips;
        try {
            // Only the first resolved address is used by the later steps.
            ips = InetAddress.getAllByName(host);
            ok("Dirección encontrada: " + host + " → " + ips[0].getHostAddress());
        } catch (Exception e) {
            mal("No se encuentra la dirección " + host + " (DNS).");
            consejo("Comprueba que tienes internet. Si lo tienes, cambia el DNS del PC o del módem a 1.1.1.1 o 8.8.8.8.");
            consejo("Si usas VPN, prueba sin ella (o con ella si tu proveedor bloquea webs).");
            ayudaFinal();
            return;
        }

        // 2) ¿Se llega al puerto?
        long t0 = System.currentTimeMillis();
        // A bare TCP connect with a 10-second timeout; the reported time covers only the connect.
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(ips[0], puerto), 10000);
            ok("Servidor alcanzado en " + (System.currentTimeMillis() - t0) + " ms.");
        } catch (Exception e) {
            mal("No se puede llegar al servidor (" + e.getClass().getSimpleName() + ").");
            consejo("Algo bloquea la conexión: el firewall o el antivirus. Permite «Java» / «javaw.exe» (Minecraft) en ellos.");
            consejo("Si usas VPN o una red de escuela/trabajo, prueba con otra red (por ejemplo, los datos del celular).");
            ayudaFinal();
            return;
        }

        // 3) TLS: primero solo con los certificados de Java, luego con el contexto del mod.
        if (https) {
            // Stays empty if the handshake returns no certificate.
            String emisor = "";
            boolean javaSolo = false;
            try {
                // A probe with only Java's own trust store. Its failure is swallowed and only
                // decides which success message appears below.
                javaSolo = handshake(Red.soloJava(), host, ips[0], puerto) != null;
            } catch (Exception ignorada) {
                // sin éxito solo con Java: javaSolo queda en false
            }
            try {
                // The handshake with the mod's context is the one whose failure gets reported.
                X509Certificate cert = handshake(Red.ssl(), host, ips[0], puerto);
                emisor = cert == null ? "" : cert.getIssuerX500Principal().getName();
                if (javaSolo) {
                    ok("Conexión segura correcta.");
                } else {
                    ok("Conexión segura correcta (con los certificados de " + Red.ultimaConfianza + ").");
                    consejo("Tu antivirus o tu red revisan las conexiones seguras. El mod ya lo tiene en cuenta: no hace falta hacer nada.");
                }
                // Un emisor distinto del esperado apunta a que alguien intercepta la conexión.
                if (!emisor.contains("Let's Encrypt")) {
                    // An empty issuer also fails the check, so the warning can show an empty name.
                    consejo("Aviso: la conexión la está interceptando «" + nombreCorto(emisor)
                            + "» (antivirus, VPN o red). Si algo falla, desactiva su «análisis HTTPS».");
                }
            } catch (Exception e) {
                // motivoTls turns the exception into a short cause to show to the user.
                mal("Falla la conexión segura (" + motivoTls(e) + ").");
                consejo("Revisa que la FECHA y la HORA del PC sean correctas (ajuste automático activado).");
                consejo("Si tienes antivirus (Avast, AVG, Kaspersky, ESET, Norton, Bitdefender, McAfee…), desactiva su «análisis HTTPS» / «escudo web» o añade Minecraft (javaw.exe) como excepción.");
                ayudaFinal();
                return;
            }
        }

        // 4) ¿Contesta la web?
        try {
            // The 25-second timeout covers the whole request.
            HttpRequest req = HttpRequest.newBuilder(URI.create(Config.url() + "/api/dex.php?route=/v1/health"))
                    .timeout(Duration.ofSeconds(25))
                    .header("Accept", "application/json")
                    .header("User-Agent", "MelteVia/" + MelteViaFarmers.version() + " (Minecraft 1.21.1; diagnostico)")
                    .GET().build();
            long t1 = System.currentTimeMillis();
            HttpResponse<String> r = Red.cliente().send(req, HttpResponse.BodyHandlers.ofString());
            long ms = System.currentTimeMillis() - t1;
            // Success needs both status 200 and a body containing a quoted "status" key; a 200
            // without it is reported as an odd answer.
            if (r.statusCode() == 200 && r.body().contains("\"status\"")) {
                ok("La web responde bien (" + ms + " ms).");
            } else {
                mal("La web respondió algo raro (HTTP " + r.statusCode() + ").");
                // 403 and 429 get the blocking tip; every other status gets the generic one.
                consejo(r.statusCode() == 403 || r.statusCode() == 429
                        ? "Un bloqueo de seguridad del hosting, de tu VPN o de tu proxy. Prueba sin VPN/proxy; si sigue, avisa al staff."
                        : "Puede ser un problema de la web: avisa al staff con esta captura.");
            }
            // 5) Reloj del PC frente al reloj del servidor.
            r.headers().firstValue("Date").ifPresent(fecha -> {
                try {
                    // Runs whatever the status code was, as long as a Date header came back.
                    long servidor = ZonedDateTime.parse(fecha, DateTimeFormatter.RFC_1123_DATE_TIME)
                            .toInstant().toEpochMilli();
                    // Integer division gives whole minutes, e.g. a 299-second gap → 4 (no warning)
                    // and a 300-second gap → 5 (warning).
                    long dif = Math.abs(System.currentTimeMillis() - servidor) / 60000;
                    if (dif >= 5) {
                        mal("La fecha/hora de tu PC está desfasada " + dif + " minutos.");
                        consejo("Activa «Ajustar la hora automáticamente» en Windows (Configuración → Hora e idioma).");
                    }
                } catch (Exception ignorada) {
                    // cabecera de otro formato: no se le saca más
                }
            });
            // The closing message depends only on status 200, even if the body check above failed;
            // its wording depends on whether a token is linked.
            if (r.statusCode() == 200) {
                ok(Config.vinculado() ? "Todo bien. Si algo falló antes, vuelve a intentarlo."
                        : "Todo bien. Ya puedes vincular con /bd vincular CÓDIGO.");
            }
        } catch (Exception e) {
            // Reached when send throws, for example on a timeout or a dropped connection; only the
            // exception's simple name is shown.
            mal("La web no respondió (" + e.getClass().getSimpleName() + ").");
            consejo("Tu conexión es muy lenta o se corta. Prueba otra red o vuelve a intentarlo en un rato.");
            ayudaFinal();
        }
    }

    /** Handshake TLS con SNI explícito y verificación de nombre forzada. */
    private static X509Certificate handshake(SSLContext ctx, String host,
            InetAddress ip, int puerto) throws Exception {
        // A separate TCP connection. The 15-second read timeout makes a stalled handshake fail
        // instead of hanging.
        try (Socket base = new Socket()) {
            base.connect(new InetSocketAddress(ip, puerto), 10000);
            base.setSoTimeout(15000);
            try (SSLSocket s = (SSLSocket)
                    ctx.getSocketFactory().createSocket(base, host, puerto, true)) {
                SSLParameters p = s.getSSLParameters();
                // With "HTTPS" endpoint identification, a certificate for another host name also
                // fails, not just an untrusted chain.
                p.setEndpointIdentificationAlgorithm("HTTPS");
                p.setServerNames(List.of(new SNIHostName(host)));
                s.setSSLParameters(p);
                s.startHandshake();
                // The first peer certificate is the server's own certificate; its issuer is what
                // revisar checks.
                return (X509Certificate) s.getSession().getPeerCertificates()[0];
            }
        }
    }

    /** «CN=…, O=Let's Encrypt, C=US» → «Let's Encrypt». */
    private static String nombreCorto(String dn) {
        // Scans the comma-separated components left to right and returns the value of the first
        // one that starts with O= or CN=. For example, "C=US, O=Example CA, CN=R1" → "Example CA";
        // with neither present, the whole string comes back.
        for (String parte : dn.split(",")) {
            String t = parte.trim();
            if (t.startsWith("O=")) {
                return t.substring(2);
            }
            if (t.startsWith("CN=")) {
                return t.substring(3);
            }
        }
        return dn;
    }

    /** Causa legible del fallo TLS: el reloj del PC o un certificado no reconocido. */
    private static String motivoTls(Throwable e) {
        // String.valueOf turns a null message into "null", so the contains checks below never
        // throw.
        String m = String.valueOf(e.getMessage());
        // Validity-period wording points to a clock problem, and PKIX or certification-path
        // wording points to an unrecognised chain. Anything else falls back to the exception's
        // simple name.
        if (m.contains("NotBefore") || m.contains("NotAfter") || m.contains("validity")) {
            return "la fecha del PC no cuadra con el certificado";
        }
        if (m.contains("PKIX") || m.contains("certification path")) {
            return "certificado no reconocido: antivirus o red intercepta la conexión";
        }
        return e.getClass().getSimpleName();
    }
}
