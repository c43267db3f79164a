// Stand-in de Minecraft: class_156 (Util): reloj, hilos de trabajo y abrir enlaces o carpetas
// (que aquí se escriben en la salida: "[abrir] ...").
package net.minecraft;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class class_156 {
    /**
     * Both pools here are unbounded cached pools of daemon threads, while the game's main worker
     * executor runs on a bounded number of threads.
     */
    private static final ExecutorService PRINCIPAL = hilos("Worker-Main");
    private static final ExecutorService ES = hilos("IO-Worker");

    /** getMeasuringTimeMs */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    /** getMeasuringTimeNano */
    public static long method_648() {
        return System.nanoTime();
    }

    /** getEpochTimeMs */
    public static long method_659() {
        return System.currentTimeMillis();
    }

    /** getMainWorkerExecutor */
    public static ExecutorService method_18349() {
        return PRINCIPAL;
    }

    /** getIoWorkerExecutor */
    public static ExecutorService method_27958() {
        return ES;
    }

    /** getOperatingSystem */
    public static class_158 method_668() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return class_158.field_1135;
        if (os.contains("mac")) return class_158.field_1137;
        if (os.contains("solaris") || os.contains("sunos")) return class_158.field_1134;
        if (os.contains("linux") || os.contains("unix")) return class_158.field_1133;
        return class_158.field_1132;
    }

    private static ExecutorService hilos(String nombre) {
        AtomicInteger n = new AtomicInteger();
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, nombre + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    /** Util.OperatingSystem */
    public enum class_158 {
        /** LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN */
        field_1133, field_1134, field_1135, field_1137, field_1132;

        /** open(String) */
        public void method_670(String uri) { abrir(uri); }
        /** open(URI) */
        public void method_673(URI uri) { abrir(String.valueOf(uri)); }
        /** open(URL) */
        public void method_669(URL url) { abrir(String.valueOf(url)); }
        /** open(File) */
        public void method_672(File f) { abrir(f.getPath()); }
        /** open(Path) */
        public void method_60932(Path p) { abrir(p.toString()); }

        private static void abrir(String que) {
            System.out.println("[abrir] " + que);
            System.out.flush();
        }
    }
}
