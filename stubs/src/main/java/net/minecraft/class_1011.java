// Stand-in de Minecraft: class_1011 (NativeImage): píxeles ABGR en memoria; lee y escribe PNG con ImageIO.
package net.minecraft;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_1011 implements AutoCloseable {
    private final int ancho, alto;
    private final int[] abgr;

    public class_1011(int ancho, int alto, boolean conStb) {
        this.ancho = ancho;
        this.alto = alto;
        this.abgr = new int[ancho * alto];
    }

    /** read(InputStream) */
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage b = ImageIO.read(in);
        if (b == null) throw new IOException("Imagen no válida");
        class_1011 img = new class_1011(b.getWidth(), b.getHeight(), false);
        for (int y = 0; y < img.alto; y++) {
            for (int x = 0; x < img.ancho; x++) img.method_4305(x, y, abgr(b.getRGB(x, y)));
        }
        return img;
    }

    /** getWidth / getHeight */
    public int method_4307() { return ancho; }
    public int method_4323() { return alto; }

    /** setColor(x, y, abgr) */
    public void method_4305(int x, int y, int color) {
        // Out-of-range coordinates are silently ignored here, where Minecraft's NativeImage throws
        // IllegalArgumentException.
        if (x >= 0 && y >= 0 && x < ancho && y < alto) abgr[y * ancho + x] = color;
    }

    /** getColor(x, y): ABGR */
    public int method_4315(int x, int y) {
        // Out-of-range coordinates give 0 here instead of Minecraft's IllegalArgumentException.
        return x >= 0 && y >= 0 && x < ancho && y < alto ? abgr[y * ancho + x] : 0;
    }

    /** getBytes: PNG */
    public byte[] method_24036() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(aImagen(), "png", out);
        return out.toByteArray();
    }

    /** writeTo(Path): PNG */
    public void method_4314(Path ruta) throws IOException {
        Files.write(ruta, method_24036());
    }

    /**
     * Frees nothing, so the image stays usable after close, unlike the real native image.
     */
    @Override
    public void close() {}

    private BufferedImage aImagen() {
        BufferedImage b = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < alto; y++) for (int x = 0; x < ancho; x++) b.setRGB(x, y, abgr(method_4315(x, y)));
        return b;
    }

    /** ARGB ↔ ABGR: intercambia rojo y azul. */
    private static int abgr(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }
}
