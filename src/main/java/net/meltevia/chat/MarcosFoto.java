package net.meltevia.chat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

/**
 * Pinta la foto de los libros-foto ({@link FotosLibro}) colgados en marcos
 * de pared. Si los marcos vacíos contiguos en la misma cara forman, junto
 * al del libro, un rectángulo completo, la foto se extiende sobre toda esa
 * pared. El escaneo va cada 10 ticks (solo marcos de cara horizontal); el
 * dibujo va en cada fotograma con las fotos de {@link Fotos}.
 */
public final class MarcosFoto {
    private MarcosFoto() {}

    /** Una foto a pintar: código, marco del libro, su cara, rectángulo en
     *  celdas relativo al libro y si el marco es luminoso. */
    private record Cuadro(String codigo, net.minecraft.class_2338 pos, net.minecraft.class_2350 cara,
                          int u0, int v0, int u1, int v1, boolean luminoso) {}

    /** Lado máximo, en marcos, de una pared. */
    private static final int MAX_LADO = 12;

    /** Fotos encontradas en el último escaneo. */
    private static List<Cuadro> cuadros = List.of();
    private static int ticks = 0;

    /** Cada 10 ticks recoge los marcos con libro-foto y su pared. */
    public static void tick(net.minecraft.class_310 mc) {
        // Without a world, the list is emptied so dibujar has nothing stale to draw. The tick
        // counter only advances while a world exists.
        if (mc.field_1687 == null) {
            if (!cuadros.isEmpty()) cuadros = List.of();
            return;
        }
        if (++ticks % 10 != 0) return;

        Map<net.minecraft.class_2350, Map<net.minecraft.class_2338, net.minecraft.class_1533>> marcos =
                new EnumMap<>(net.minecraft.class_2350.class);
        List<net.minecraft.class_1533> conLibro = new ArrayList<>();
        for (net.minecraft.class_1297 e : mc.field_1687.method_18112()) {
            // Only frames on horizontal faces are kept. That is why dibujar never offsets the
            // photo vertically.
            if (!(e instanceof net.minecraft.class_1533 f) || !f.method_5735().method_10166().method_10179()) continue;
            // Frames are grouped by face and keyed by block position, so a wall is built only from
            // frames facing the same way. A second frame at the same position and face replaces
            // the first.
            marcos.computeIfAbsent(f.method_5735(), d -> new HashMap<>()).put(f.method_59940(), f);
            if (FotosLibro.codigo(f.method_6940()) != null) conLibro.add(f);
        }

        List<Cuadro> nuevos = new ArrayList<>();
        for (net.minecraft.class_1533 f : conLibro) {
            String codigo = FotosLibro.codigo(f.method_6940());
            // The map for this face is never null here, because the book frame itself was stored
            // under it above.
            int[] r = rectangulo(f, marcos.get(f.method_5735()));
            nuevos.add(new Cuadro(codigo, f.method_59940(), f.method_5735(),
                    r[0], r[1], r[2], r[3], f instanceof net.minecraft.class_5915));
            Fotos.foto(codigo); // precarga la foto fuera del dibujo
        }
        // A new list replaces the field instead of the old one being edited, so a draw in progress
        // keeps one consistent list.
        cuadros = nuevos;
    }

    /**
     * Rectángulo de la pared alrededor del marco con libro: recorre los
     * marcos vacíos contiguos en la misma cara.
     *
     * @return {@code {u0, v0, u1, v1}} en celdas relativas al libro,
     *         {@code u} en horizontal sobre la pared y {@code v} hacia
     *         arriba. {@code {0,0,0,0}} si no forman un rectángulo completo
     *         o pasan de {@value MAX_LADO} celdas de lado.
     */
    private static int[] rectangulo(net.minecraft.class_1533 libro,
                                    Map<net.minecraft.class_2338, net.minecraft.class_1533> pared) {
        net.minecraft.class_2350 derecha = libro.method_5735().method_10160();
        net.minecraft.class_2338 base = libro.method_59940();

        Set<Long> visto = new HashSet<>();
        ArrayDeque<int[]> cola = new ArrayDeque<>();
        // The search starts at the book frame (0,0), which counts even though it holds the book.
        // Neighbours join only if they are on the same face and their item passes method_7960.
        cola.add(new int[]{0, 0});
        visto.add(0L);

        int u0 = 0, v0 = 0, u1 = 0, v1 = 0, n = 0;
        int[][] vecinos = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!cola.isEmpty()) {
            int[] c = cola.poll();
            n++;
            u0 = Math.min(u0, c[0]); u1 = Math.max(u1, c[0]);
            v0 = Math.min(v0, c[1]); v1 = Math.max(v1, c[1]);
            // More than 144 cells (12 x 12) cannot fit within the limit, so the search stops
            // early.
            if (n > MAX_LADO * MAX_LADO) return new int[]{0, 0, 0, 0};
            for (int[] d : vecinos) {
                int u = c[0] + d[0], v = c[1] + d[1];
                // Offsets stay within ±11 of the book, so a region could span up to 23 cells. The
                // final check still limits each side to 12.
                if (Math.abs(u) >= MAX_LADO || Math.abs(v) >= MAX_LADO) continue;
                // u and v are packed into one long, u in the high 32 bits and v masked into the
                // low 32, so negatives stay distinct. For example, (-1, 2) and (2, -1) give
                // different keys.
                if (!visto.add(((long) u << 32) ^ (v & 0xFFFFFFFFL))) continue;
                net.minecraft.class_2338 p = base.method_10079(derecha, u).method_10086(v);
                net.minecraft.class_1533 g = pared.get(p);
                if (g != null && g.method_6940().method_7960()) cola.add(new int[]{u, v});
            }
        }
        // The wall is complete only if every cell of the bounding box was reached. An L of 3 cells
        // in a 2 x 2 box gives 3 ≠ 4 and falls back to the single frame {0,0,0,0}.
        boolean completo = n == (u1 - u0 + 1) * (v1 - v0 + 1)
                && u1 - u0 < MAX_LADO && v1 - v0 < MAX_LADO;
        return completo ? new int[]{u0, v0, u1, v1} : new int[]{0, 0, 0, 0};
    }

    /** Dibuja cada foto como un quad texturizado delante de su pared; la
     *  imagen se recorta centrada para no deformarla. Las fotos que aún no
     *  están cargadas se saltan. */
    public static void dibujar(WorldRenderContext ctx) {
        // The field is read once because tick may replace it while the list is in use.
        List<Cuadro> lista = cuadros;
        if (lista.isEmpty()) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1687 == null) return;

        net.minecraft.class_243 cam = ctx.camera().method_19326();
        net.minecraft.class_4587 ps = ctx.matrixStack() != null
                ? ctx.matrixStack() : new net.minecraft.class_4587();
        net.minecraft.class_4597 buf = ctx.consumers() != null
                ? ctx.consumers() : mc.method_22940().method_23000();

        for (Cuadro c : lista) {
            Fotos.Foto t = Fotos.foto(c.codigo());
            if (t == null) continue;
            net.minecraft.class_2350 cara = c.cara();
            net.minecraft.class_2350 der = cara.method_10160();

            // Centro del marco del libro, relativo a la cámara.
            double px = c.pos().method_10263() + 0.5 - cara.method_10148() * 0.415 - cam.field_1352;
            // There is no offset on y because only horizontal faces are scanned, so the face has
            // no vertical component.
            double py = c.pos().method_10264() + 0.5                       - cam.field_1351;
            double pz = c.pos().method_10260() + 0.5 - cara.method_10165() * 0.415 - cam.field_1350;

            // Rectángulo de la pared menos el margen; la foto se recorta
            // centrada a la misma proporción para no estirarla.
            double uA = c.u0() - 0.5 + MARGEN, uB = c.u1() + 0.5 - MARGEN;
            double vA = c.v0() - 0.5 + MARGEN, vB = c.v1() + 0.5 - MARGEN;
            float prop = (float) ((uB - uA) / (vB - vA));
            // Math.max keeps a zero-height image from dividing by zero. For example, a 2 x 1 wall
            // gives prop = 1.875 / 0.875 ≈ 2.14. A 4:3 photo (1.33) is narrower, so it is cropped
            // vertically with k ≈ 0.62, t0 ≈ 0.19 and t1 ≈ 0.81.
            float propFoto = (float) t.ancho() / Math.max(1, t.alto());
            float s0 = 0f, s1 = 1f, t0 = 0f, t1 = 1f;
            if (propFoto > prop) { float k = prop / propFoto; s0 = (1f - k) / 2f; s1 = 1f - s0; }
            else                 { float k = propFoto / prop; t0 = (1f - k) / 2f; t1 = 1f - t0; }

            // Luminous frames get a fixed light value instead of the one sampled at the frame
            // position.
            int luz = c.luminoso() ? 0xF000F0 : net.minecraft.class_761.method_23794(mc.field_1687, c.pos());
            net.minecraft.class_1921 tipo = net.minecraft.class_1921.method_23028(t.textura());
            net.minecraft.class_4588 vc = buf.getBuffer(tipo);
            net.minecraft.class_4587.class_4665 pose = ps.method_23760();

            float nx = cara.method_10148(), nz = cara.method_10165();
            // Vertices go round the rectangle starting bottom-left. Texture t runs opposite to v,
            // so the bottom edge uses t1 and the image stays upright.
            vertice(vc, pose, px, py, pz, der, uA, vA, s0, t1, luz, nx, nz);
            vertice(vc, pose, px, py, pz, der, uB, vA, s1, t1, luz, nx, nz);
            vertice(vc, pose, px, py, pz, der, uB, vB, s1, t0, luz, nx, nz);
            vertice(vc, pose, px, py, pz, der, uA, vB, s0, t0, luz, nx, nz);

            if (buf instanceof net.minecraft.class_4597.class_4598 bs) bs.method_22994(tipo);
        }
    }

    /** Un vértice del quad: {@code u} a lo largo de {@code der}, {@code v} hacia arriba. */
    private static void vertice(net.minecraft.class_4588 vc, net.minecraft.class_4587.class_4665 pose,
                                double px, double py, double pz,
                                net.minecraft.class_2350 der, double u, double v,
                                float s, float t, int luz, float nx, float nz) {
        float x = (float) (px + der.method_10148() * u);
        float y = (float) (py + v);
        float z = (float) (pz + der.method_10165() * u);
        vc.method_56824(pose, x, y, z).method_1336(255, 255, 255, 255).method_22913(s, t)
                .method_22922(net.minecraft.class_4608.field_21444).method_60803(luz).method_60831(pose, nx, 0f, nz);
    }
    private static final double DELANTE = 0.085;
    private static final double MARGEN  = 0.0625;
}
