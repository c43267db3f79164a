/*
 * Uploads a new sticker image for staff review. An image arrives through a native file dialog or
 * by being dropped on the window, and both paths end in cargar. cargar checks the size and the
 * header format, keeps the bytes, suggests a name and asks Stickers for a preview. enviar checks
 * the name and hands the name and bytes to Stickers.subir. The render method draws the panel from
 * the shared fields datos, error, enviando, previaLista and sinPrevia, and sets every frame
 * whether the send button is active.
 */
package net.meltevia.chat.screen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.meltevia.chat.Stickers;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.ui.BotonBD;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Pantalla para enviar un sticker nuevo a revisión del staff. Si lo aprueba,
 * le avisamos y ya lo podrá mandar.
 */
public class PantallaSubirSticker extends class_437 {
    /**
     * 1024 * 1024 = 1,048,576 bytes; a file of exactly this size passes, and one byte more is
     * rejected.
     */
    private static final int MAX_BYTES = 1024 * 1024;

    /** A dónde volvemos al salir. */
    private final class_437 volver;
    /**
     * Set at the start of every load, even one that then fails, so the info area names the
     * rejected file.
     */
    private Path archivo;
    /**
     * Stays null until a file passes both the size check and the format check; sending, the send
     * button and the preview text all depend on it.
     */
    private byte[] datos;
    private String tipo = "";
    /**
     * Both preview flags are false while a preview is pending, which shows "Cargando…"; the
     * preview callback then sets exactly one of them.
     */
    private boolean previaLista = false;
    // La vista previa no se pudo preparar: se sube igual, pero sin ella.
    private boolean sinPrevia = false;
    /**
     * Cleared at the start of each load and each send; while set it replaces the hint in the
     * footer and turns it red.
     */
    private String error = null;
    /**
     * True from enviar until the upload callback runs; meanwhile drops are ignored, the send
     * button is off and the footer reads "Subiendo…".
     */
    private boolean enviando = false;

    private class_342 nombre;
    private class_4185 subir;

    /**
     * Panel rectangle, computed when the widgets are built and read by render.
     */
    private int px, py, pw, ph;

    /**
     * archivo may be null; a non-null path is loaded as soon as the widgets are built.
     */
    public PantallaSubirSticker(class_437 volver, Path archivo) {
        super(class_2561.method_43470("Subir sticker"));
        this.volver = volver;
        this.archivo = archivo;
    }

    @Override
    protected void method_25426() {
        this.field_22793 = Letra.fuente();

        // Example: a width of 400 gives pw = min(380, 330) = 330 and px = 35; py never drops below
        // 8 on short windows.
        this.pw = Math.min(this.field_22789 - 20, 330);
        this.ph = 196;
        this.px = (this.field_22789 - pw) / 2;
        this.py = Math.max(8, (this.field_22790 - ph) / 2);

        // Text already typed into the name field is kept when the widgets are built again.
        String antes = nombre != null ? nombre.method_1882() : "";
        this.nombre = new class_342(this.field_22793, px + 122, py + 92, pw - 134, 18,
                class_2561.method_43470("Nombre"));
        // The 24-character cap matches the truncation of suggested names and the "2 to 24"
        // message.
        this.nombre.method_1880(24);
        this.nombre.method_47404(class_2561.method_43470("Pika risa").method_27692(class_124.field_1063));
        this.nombre.method_1852(antes);
        this.method_37063(this.nombre);

        int by = py + ph - 28;
        // With pw = 330, bw = (330 - 36) / 3 = 98, so the three buttons start at px + 12, px + 116
        // and px + 220 and leave a 12 px margin on the right.
        int bw = (pw - 24 - 12) / 3;
        this.method_37063(BotonBD.crear(class_2561.method_43470("Elegir imagen…"), b -> elegir())
                .bounds(px + 12, by, bw, 20).build());
        // The send button is kept so that render can toggle its field_22763 and the Enter handler
        // can read it.
        this.subir = (class_4185) this.method_37063(BotonBD.crear(class_2561.method_43470("Enviar a revisión"), b -> enviar())
                .principal().bounds(px + 12 + bw + 6, by, bw, 20).build());
        this.method_37063(BotonBD.crear(class_2561.method_43470("Cancelar"), b -> this.method_25419())
                .bounds(px + 12 + (bw + 6) * 2, by, bw, 20).build());

        // Si se llegó aquí con un archivo ya escogido, se carga de inmediato.
        if (archivo != null && datos == null) cargar(archivo);
    }

    @Override
    public boolean method_25421() { return false; }

    // --- Archivo ---------------------------------------------------------

    private void elegir() {
        // El diálogo se abre en un hilo propio, salvo en macOS, donde tiene
        // que salir del hilo principal.
        Runnable abrir = () -> {
            String ruta;
            // The filter strings and the pointer buffer live on the stack frame, which is released
            // when the try block ends, after the dialog has returned.
            try (MemoryStack st = MemoryStack.stackPush()) {
                String[] patrones = {"*.png", "*.gif", "*.jpg", "*.jpeg", "*.webp"};
                PointerBuffer filtros = st.mallocPointer(patrones.length);
                for (String p : patrones) filtros.put(st.UTF8(p));
                // flip() sets the limit to the five pointers written and rewinds the buffer to the
                // start before it is passed on.
                filtros.flip();
                // The final false asks for a single file; a null result means nothing was chosen
                // and nothing gets loaded.
                ruta = TinyFileDialogs.tinyfd_openFileDialog(
                        "Elige la imagen del sticker", null, filtros,
                        "Imágenes (PNG, GIF, JPG, WebP)", false);
            } catch (Throwable t) {
                // Sin explorador de archivos disponible: el sticker se suelta
                // arrastrándolo a la ventana.
                ruta = null;
                // Throwable is caught so that a native or linking failure also ends here; the
                // message is posted through execute instead of being written from the dialog
                // thread.
                class_310.method_1551().execute(() ->
                        this.error = "No se pudo abrir la ventana para elegir: arrastra la imagen a la ventana del juego.");
            }
            // An effectively final copy is needed because ruta is assigned in two branches and the
            // lambda must capture it.
            String elegida = ruta;
            if (elegida != null) class_310.method_1551().execute(() -> this.cargar(Path.of(elegida)));
        };
        // On the platform matched here the dialog runs synchronously on the calling thread;
        // elsewhere a daemon thread keeps the game running and will not hold the JVM open at exit.
        if (class_156.method_668() == class_156.class_158.field_1137) {
            abrir.run(); // macOS: el diálogo tiene que salir del hilo principal
        } else {
            Thread t = new Thread(abrir, "MelteVia-elegir-sticker");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Arrastre sobre la ventana: tomamos la imagen soltada. */
    public void method_29638(List<Path> archivos) {
        // Only the first dropped path is used.
        if (!archivos.isEmpty() && !enviando) cargar(archivos.get(0));
    }

    private void cargar(Path p) {
        // All state is reset before the checks, so a failed load never leaves the previous image
        // in place.
        this.error = null;
        this.previaLista = false;
        this.sinPrevia = false;
        this.datos = null;
        this.archivo = p;

        // Se comprueban tamaño y formato antes de aceptar el archivo.
        try {
            // The size is checked before the file is read, so an oversized file is never loaded;
            // 1,500,000 bytes shows "Pesa 1464 KB".
            long tam = Files.size(p);
            if (tam > MAX_BYTES) {
                this.error = "Pesa " + (tam / 1024) + " KB: como mucho 1 MB.";
                return;
            }
            byte[] b = Files.readAllBytes(p);
            this.tipo = tipoDe(b);
            if (this.tipo == null) {
                this.error = "Tiene que ser PNG, GIF, JPG o WebP.";
                return;
            }
            // datos is assigned only after the format is recognised.
            this.datos = b;
        } catch (Exception e) {
            // Any read failure ends here with datos still null.
            this.error = "No se pudo leer el archivo.";
            return;
        }

        // El nombre sugerido sale limpio del archivo (pilot_risa.png -> pilot risa).
        if (nombre != null && nombre.method_1882().isBlank()) {
            String n = p.getFileName().toString().replaceFirst("\\.[^.]+$", "")
                    .replaceAll("[_\\-.]+", " ").trim();
            // Longer names are cut to 24 characters and trimmed again, so no trailing space is
            // left.
            nombre.method_1852(n.length() > 24 ? n.substring(0, 24).trim() : n);
        }
        // Se prepara la vista previa.
        Stickers.prepararPrevia(this.datos, ok -> {
            this.previaLista = ok;
            this.sinPrevia = !ok;
        });
    }

    // Reconoce el formato por la firma de la cabecera.
    private static String tipoDe(byte[] b) {
        // Each check reads the magic bytes at the start, guarded by a minimum length; PNG needs
        // 0x89 "PNG" and more than 8 bytes.
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "PNG";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "GIF";
        // JPEG is recognised by its first two bytes 0xFF 0xD8 alone.
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "JPG";
        // WebP needs "RIFF" at 0 and "WEBP" at 8; bytes 4 to 7 are not checked.
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "WebP";
        // A header that is too short or unknown gives null, and cargar reports the format error.
        return null;
    }

    // --- Enviar ----------------------------------------------------------

    private void enviar() {
        String n = nombre.method_1882().trim();
        if (datos == null) { this.error = "Primero elige la imagen (o arrástrala aquí)."; return; }
        // The length is taken after the trim, so " a " is rejected.
        if (n.length() < 2) { this.error = "Ponle un nombre (de 2 a 24 letras)."; return; }

        // Set before the call, so the button turns off on the next frame and Enter cannot send
        // twice.
        this.enviando = true;
        this.error = null;
        // A null problem means success: the screen shows a message and closes. Otherwise the text
        // becomes the footer error and the image stays loaded for another try.
        Stickers.subir(n, datos, problema -> {
            this.enviando = false;
            if (problema == null) {
                Mensajes.exito("Sticker «" + n + "» enviado a revisión. Cuando el staff lo apruebe te avisamos y ya lo podrás mandar.");
                this.method_25419();
            } else {
                this.error = problema;
            }
        });
    }

    @Override
    public void method_25419() {
        // The preview is cleared before returning to volver, whether the screen closes by Cancelar
        // or after a successful send.
        Stickers.quitarPrevia();
        class_310.method_1551().method_1507(volver);
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // The full-screen VELO fill takes the place of the empty background override.
        g.method_25294(0, 0, this.field_22789, this.field_22790, Tema.VELO);

        Pintor.panel(g, px, py, pw, ph, Tema.FONDO, Tema.LINEA_2);
        Pintor.esquinas(g, px - 1, py - 1, pw + 2, ph + 2, 8, Tema.ROJO);
        Pintor.rect(g, px + 1, py + 1, pw - 2, 21, Tema.PANEL);
        Pintor.rect(g, px + 1, py + 1, 3, 21, Tema.ROJO);
        g.method_51439(this.field_22793, class_2561.method_43470("SUBIR STICKER").method_27692(class_124.field_1067), px + 10, py + 8, Tema.TEXTO, false);

        // Al lado, los espacios usados y el máximo.
        Stickers.Cuenta c = Stickers.cuenta();
        String cuenta = c.usados() + " / " + c.max() + " espacios";
        Pintor.textoDerecha(g, this.field_22793, cuenta, px + pw - 10, py + 8, Tema.TEXTO_3);

        // Vista previa sobre un tablero a cuadros que deja ver la transparencia.
        int lado = 96;
        int vx = px + 12, vy = py + 32;
        // A 96 px square in 8 px cells gives a 12 × 12 board; the colour follows the parity of (x
        // + y) / 8, so the cell at x = 8, y = 0 takes the second shade.
        for (int y = 0; y < lado; y += 8)
            for (int x = 0; x < lado; x += 8)
                g.method_25294(vx + x, vy + y, vx + x + 8, vy + y + 8,
                        ((x + y) / 8) % 2 == 0 ? 0xFF1B1B1B : 0xFF141414);
        // The border turns yellow while no image is loaded.
        Pintor.borde(g, vx - 1, vy - 1, lado + 2, lado + 2, datos != null ? Tema.LINEA_2 : Tema.AMARILLO);
        // Text is drawn when the preview is not ready or dibujarPrevia returns false; datos, then
        // sinPrevia, choose which message.
        if (!previaLista || !Stickers.dibujarPrevia(g, vx, vy, lado)) {
            String t = datos == null ? "Arrastra aquí una imagen"
                    : sinPrevia ? "Sin vista previa (se sube igual)" : "Cargando…";
            // Lines wrap to 86 px and centre vertically: two lines start at vy + 38 and vy + 48.
            List<class_5481> ls = this.field_22793.method_1728(class_2561.method_43470(t), lado - 10);
            for (int i = 0; i < ls.size(); i++)
                g.method_51430(this.field_22793, ls.get(i), vx + (lado - this.field_22793.method_30880(ls.get(i))) / 2,
                        vy + lado / 2 - ls.size() * 5 + i * 10, Tema.TEXTO_3, false);
        }

        // Datos del archivo.
        int tx = px + 122, tw = pw - 134;
        if (archivo != null) {
            Pintor.texto(g, this.field_22793, Pintor.recortar(this.field_22793, archivo.getFileName().toString(), tw), tx, py + 34, Tema.TEXTO);
            // Small files never show 0 KB: 500 bytes gives 500 / 1024 = 0, raised to 1.
            String info = datos != null ? tipo + " · " + Math.max(1, datos.length / 1024) + " KB" : "";
            Pintor.texto(g, this.field_22793, info, tx, py + 46, Tema.TEXTO_3);
        } else {
            Pintor.texto(g, this.field_22793, Pintor.recortar(this.field_22793, "Ninguna imagen todavía", tw), tx, py + 34, Tema.TEXTO_3);
        }

        Pintor.texto(g, this.field_22793, "NOMBRE", tx, py + 80, Tema.TEXTO_3);
        // The rectangle is 2 px larger on each side and is drawn before super draws the field, so
        // it shows as a frame.
        Pintor.rect(g, nombre.method_46426() - 2, nombre.method_46427() - 2,
                nombre.method_25368() + 4, nombre.method_25364() + 4, Tema.LINEA_2);

        // Pie: instrucciones o el error/aviso.
        String pie;
        // Footer priority: uploading first, then the error, then the full-slot warning, then the
        // format hint.
        if (enviando) {
            pie = "Subiendo…";
        } else if (error != null) {
            pie = error;
        } else if (!Stickers.cabeOtro()) {
            pie = "No tienes espacios libres: borra uno de tus stickers o compra otro espacio (botón de la carita del chat).";
        } else {
            pie = "PNG, JPG o WebP, o GIF animado (256 × 256 px y 60 cuadros como mucho). 1 MB como mucho. El staff lo revisa antes de que se pueda usar.";
        }
        List<class_5481> ls = this.field_22793.method_1728(class_2561.method_43470(pie), pw - 24);
        // At most three wrapped lines are drawn, from py + 136, so the text stays above the
        // buttons at py + 168.
        for (int i = 0; i < Math.min(3, ls.size()); i++)
            g.method_51430(this.field_22793, ls.get(i), px + 12, py + 136 + i * 10,
                    error != null ? Tema.ROJO_VIVO : enviando ? Tema.AMARILLO : Tema.TEXTO_3, false);

        // Recomputed every frame: an image, no upload in progress, a trimmed name of at least 2
        // characters and a free slot.
        subir.field_22763 = datos != null && !enviando && nombre.method_1882().trim().length() >= 2
                && Stickers.cabeOtro();

        // super runs last, so the widgets draw on top of the panel.
        super.method_25394(g, mx, my, delta);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        // A space typed into the name field while it is empty is consumed, so a name cannot start
        // with a blank.
        if (c == ' ' && nombre.method_25370() && nombre.method_1882().isEmpty()) return true;
        return super.method_25400(c, mods);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (key == 257 || key == 335) { // ENTER / KP_ENTER
            // Enter sends only under the same conditions as the button; otherwise the key falls
            // through to super.
            if (subir.field_22763) { enviar(); return true; }
        }
        return super.method_25404(key, scan, mods);
    }
}
