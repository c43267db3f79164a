package net.meltevia.farmers;

import java.io.InputStream;
import java.net.http.HttpClient;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Conexiones de la mod con la web. El contexto seguro confía en los certificados de Java y,
 * además, en los del sistema (los que añaden un antivirus o una red que revisa las conexiones).
 */
public final class Red {

    /** De dónde salieron los certificados que valieron la última vez ("Java" o "el sistema"). */
    public static volatile String ultimaConfianza = "Java";

    private static volatile SSLContext ssl;

    private Red() {}

    /** Cliente HTTP nuevo (socket y pool nuevos) con el contexto seguro de la mod. */
    public static HttpClient cliente() {
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(15))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .sslContext(ssl())
                .build();
    }

    /** Contexto seguro solo con los certificados de Java. */
    public static SSLContext soloJava() {
        try {
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(null, new TrustManager[] {java(null)}, null);
            return c;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Contexto seguro de la mod: Java primero y, si no valen, los certificados del sistema. */
    public static SSLContext ssl() {
        if (ssl == null) {
            synchronized (Red.class) {
                if (ssl == null) {
                    ssl = crear();
                }
            }
        }
        return ssl;
    }

    private static SSLContext crear() {
        try {
            X509TrustManager java = java(null);
            X509TrustManager sistema = sistema();
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(null, new TrustManager[] {sistema == null ? java : new Doble(java, sistema)}, null);
            return c;
        } catch (Exception e) {
            MelteViaFarmers.LOG.warn("No se pudo preparar la conexión segura: {}", e.toString());
            return soloJava();
        }
    }

    private static X509TrustManager java(KeyStore ks) {
        try {
            TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            f.init(ks);
            for (TrustManager t : f.getTrustManagers()) {
                if (t instanceof X509TrustManager x) {
                    return x;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("sin gestor de confianza");
    }

    /** Certificados del sistema: el almacén de Windows o el archivo de certificados de Linux/macOS. */
    private static X509TrustManager sistema() {
        try {
            if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
                KeyStore ks = KeyStore.getInstance("Windows-ROOT");
                ks.load(null, null);
                return java(ks);
            }
            for (String ruta : List.of("/etc/ssl/certs/ca-certificates.crt", "/etc/pki/tls/certs/ca-bundle.crt",
                    "/etc/ssl/cert.pem")) {
                Path p = Path.of(ruta);
                if (!Files.isRegularFile(p)) {
                    continue;
                }
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);
                try (InputStream in = Files.newInputStream(p)) {
                    int i = 0;
                    for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                        ks.setCertificateEntry("sistema-" + i++, c);
                    }
                }
                return java(ks);
            }
        } catch (Exception e) {
            MelteViaFarmers.LOG.debug("Sin certificados del sistema: {}", e.toString());
        }
        return null;
    }

    /** Confía si confía cualquiera de los dos; anota cuál valió. */
    private record Doble(X509TrustManager java, X509TrustManager sistema) implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] cadena, String tipo) throws java.security.cert.CertificateException {
            java.checkClientTrusted(cadena, tipo);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] cadena, String tipo) throws java.security.cert.CertificateException {
            try {
                java.checkServerTrusted(cadena, tipo);
                ultimaConfianza = "Java";
            } catch (java.security.cert.CertificateException e) {
                sistema.checkServerTrusted(cadena, tipo);
                ultimaConfianza = "el sistema";
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            List<X509Certificate> todos = new ArrayList<>(List.of(java.getAcceptedIssuers()));
            todos.addAll(List.of(sistema.getAcceptedIssuers()));
            return todos.toArray(new X509Certificate[0]);
        }
    }
}
