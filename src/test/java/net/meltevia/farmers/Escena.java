package net.meltevia.farmers;

import stubs.lanzador.Mezclador;

/** Lo que el lanzador no tiene como línea; se carga en el cargador del juego ({@link #en}). */
public final class Escena {
    private Escena() {}

    /** Llama a {@code metodo(int)} de esta clase dentro del juego (con los mixins aplicados). */
    static Object en(String metodo, int n) throws Exception {
        return Mezclador.llamar(Escena.class.getName(), metodo, new Class<?>[] {int.class}, n);
    }

    /** El mod «arranca» desde mods/meltevia-1.0.0.jar de una carpeta temporal: da esa carpeta. */
    public static String jarEnMods(int n) throws Exception {
        java.nio.file.Path mods = java.nio.file.Files.createTempDirectory("mods");
        java.nio.file.Path jar = mods.resolve("meltevia-1.0.0.jar");
        try (var z = new java.util.zip.ZipOutputStream(java.nio.file.Files.newOutputStream(jar))) {
            z.putNextEntry(new java.util.zip.ZipEntry("fabric.mod.json"));
            z.write("{\"version\":\"1.0.0\"}".getBytes());
        }
        java.lang.reflect.Field f = Actualizador.class.getDeclaredField("jar");
        f.setAccessible(true);
        f.set(null, jar);
        return mods.toString();
    }
}
