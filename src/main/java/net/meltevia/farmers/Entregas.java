package net.meltevia.farmers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1700;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_476;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_7923;

/**
 * Puntos de entrega del clan (tolva, vagoneta con tolva, cofre o barril) y lo que el jugador
 * mete en ellos. Cuenta solo lo que lanza él y se traga el punto, o lo que mete en el cofre
 * (lo que saca se descuenta), a menos de 8 bloques, en el mismo servidor y dimensión, y solo
 * objetos que pide algún material. Lo encola en {@link ColaEntregas} y lo manda a la web
 * ({@code tolva_entrega}); arriba a la izquierda, «+N …» se está enviando y «+N ✔» ya está.
 */
public final class Entregas {
    private Entregas() {}

    /** Clase de punto de entrega; {@code en} es cómo se nombra detrás de «en». */
    public enum Tipo {
        TOLVA("la tolva"), VAGONETA("la vagoneta con tolva"), COFRE("el cofre");

        public final String en;

        Tipo(String en) { this.en = en; }
    }

    /** Un punto de entrega marcado por el clan. La vagoneta puede moverse: sus coordenadas
     *  son donde se marcó. */
    public record Tolva(int id, Tipo tipo, int x, int y, int z, String servidor, String dimension) {}

    /** Lo que se entrega: un objeto en un punto. */
    private record Clave(int tolva, String item) {}

    /** Entrega ya registrada, que el panel enseña unos segundos (negativa = retiro). */
    private record Registrada(String item, int cantidad, long hasta) {}

    /** Objeto lanzado por el jugador, vigilado hasta que algo se lo traga. */
    private static final class Lanzado {
        final String item;
        int cantidad;
        int edad;
        Tolva punto;   // el último punto junto al que se vio

        Lanzado(String item, int cantidad) { this.item = item; this.cantidad = cantidad; }
    }

    /** Distancia máxima al punto para que cuente. */
    private static final double RADIO = 8;
    private static final int MAX_LOTE = 36 * 64;
    /** Ticks sin cambios antes de enviar: así un retiro anula lo que aún no salió. */
    private static final int ESPERA_ENVIO = 20;
    private static final int REINTENTO = 100;
    /** Lo que falta del inventario se da por lanzado durante 5 s. */
    private static final int PLAZO_LANZADO = 100;
    /** Nadie puede recoger lo lanzado antes de 2 s. */
    private static final int RETRASO_RECOGER = 40;
    private static final int RECARGA = 6000;

    private static List<Tolva> tolvas = List.of();
    private static Boolean gestor = null;           // null: lo que diga Acceso
    private static Set<String> pedidos = Set.of();   // ids de objeto que pide algún material
    private static boolean pedidosCargados = false;
    private static int preferido = -1;

    private static final ColaEntregas<Clave> cola = new ColaEntregas<>();
    private static String ctxServidor = "", ctxDimension = "";
    private static ColaEntregas.Lote<Clave> lote = null;
    private static boolean enCurso = false;
    private static int sinCambios = 0, esperaReintento = 0, ticksRecarga = 0;
    private static final List<Registrada> registradas = new ArrayList<>();
    private static String ultimoError = null;
    private static long errorHasta = 0;

    private static class_638 mundo = null;
    private static Map<String, Integer> antes = null;
    private static final Map<String, Integer> sinExplicar = new HashMap<>();
    private static int plazoLanzado = 0;
    private static final Map<Integer, Lanzado> lanzados = new HashMap<>();
    private static Set<Integer> vistos = new HashSet<>();
    private static final Map<Integer, class_1297> vagonetas = new HashMap<>();
    private static final Map<Integer, double[]> sitios = new HashMap<>();
    private static Tolva cofreAbierto = null;
    private static class_437 pantallaCofre = null;

    // ---- puntos de entrega ----------------------------------------------------------------

    /** Lee de una respuesta de la web los puntos ({@code tolvas}), el rol ({@code gestor})
     *  y qué objetos piden los materiales ({@code materiales}); lo que no venga se queda igual. */
    public static void leerTolva(JsonObject r) {
        if (r == null) return;
        if (r.has("gestor") && r.get("gestor").isJsonPrimitive()) gestor = r.get("gestor").getAsBoolean();
        JsonElement ts = r.get("tolvas");
        if (ts != null && ts.isJsonArray()) {
            List<Tolva> nuevas = new ArrayList<>();
            for (JsonElement e : ts.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String tipo = texto(o, "tipo");
                nuevas.add(new Tolva(o.get("id").getAsInt(),
                        "vagoneta".equals(tipo) ? Tipo.VAGONETA : "cofre".equals(tipo) ? Tipo.COFRE : Tipo.TOLVA,
                        o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt(),
                        texto(o, "servidor"), texto(o, "dimension")));
            }
            tolvas = List.copyOf(nuevas);
        }
        if (r.has("materiales") && r.get("materiales").isJsonArray()) {
            Set<String> nuevos = new HashSet<>();
            for (Material m : Material.lista(r, "materiales")) {
                class_1792 objeto = Inventario.objeto(m.item());
                if (objeto != null && m.restante() > 0) nuevos.add(class_7923.field_41178.method_10221(objeto).toString());
            }
            if (!nuevos.equals(pedidos)) antes = null;   // otra cuenta del inventario
            pedidos = nuevos;
            pedidosCargados = true;
        }
    }

    /** Pide a la web los materiales, que traen los puntos de entrega y el rol. Al entrar y al vincular. */
    public static void cargarTolva() {
        if (!Config.vinculado()) return;
        Api.get("materiales").thenAccept(r -> class_310.method_1551().execute(() -> {
            if (r.ok()) leerTolva(r.json());
        }));
    }

    public static List<Tolva> tolvas() {
        return tolvas;
    }

    /** El punto más cercano de este servidor y dimensión; si no hay, el primero; null sin puntos. */
    public static Tolva tolva() {
        Tolva mejor = null;
        long dm = Long.MAX_VALUE;
        for (Tolva t : cercanas()) {
            int d = distancia(t);
            long dd = d < 0 ? Long.MAX_VALUE - 1 : d;
            if (dd < dm) { mejor = t; dm = dd; }
        }
        return mejor != null ? mejor : tolvas.isEmpty() ? null : tolvas.get(0);
    }

    /** Bloques hasta el punto; -1 si está en otro servidor o dimensión, o la vagoneta no se ve. */
    public static int distancia(Tolva t) {
        class_310 mc = class_310.method_1551();
        double[] p = t == null || !aqui(t) ? null : posicion(t);
        if (p == null || mc.field_1724 == null) return -1;
        return (int) Math.round(Math.sqrt(dist2(mc.field_1724, p[0], p[1], p[2])));
    }

    public static int distancia() {
        return distancia(tolva());
    }

    /** Si lo que entregues ahora contaría: hay un punto a menos de 8 bloques. */
    public static boolean activo() {
        int d = distancia();
        return d >= 0 && d <= RADIO;
    }

    /** Puede marcar y quitar puntos: lo dice la web con los puntos o, si no, {@code yo}. */
    public static boolean gestor() {
        return gestor != null ? gestor : Acceso.gestor();
    }

    /** Material al que van primero tus entregas si varios piden el mismo objeto (-1 = ninguno). */
    public static int preferido() {
        return preferido;
    }

    public static void preferido(int id) {
        preferido = id;
    }

    public static String servidorActual() {
        class_642 s = class_310.method_1551().method_1558();
        return s == null || s.field_3761 == null ? "" : s.field_3761.trim().toLowerCase(Locale.ROOT);
    }

    public static String dimensionActual() {
        class_638 w = class_310.method_1551().field_1687;
        return w == null ? "" : w.method_27983().method_29177().toString();
    }

    /** Lo que el jugador mira, como cuerpo de {@code tolva_marcar}: tipo y coordenadas. */
    public static JsonObject puntoMirado(String[] error) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) {
            error[0] = "Entra en un mundo primero.";
            return null;
        }
        JsonObject o = new JsonObject();
        class_239 mira = mc.field_1765;
        if (mira instanceof class_3966 ent && ent.method_17782() instanceof class_1700 v) {
            o.addProperty("tipo", "vagoneta");
            o.addProperty("x", (int) Math.floor(v.method_23317()));
            o.addProperty("y", (int) Math.floor(v.method_23318()));
            o.addProperty("z", (int) Math.floor(v.method_23321()));
            return o;
        }
        if (mira instanceof class_3965 bloque) {
            class_2338 p = bloque.method_17777();
            class_2248 b = mc.field_1687.method_8320(p).method_26204();
            String tipo = b == class_2246.field_10312 ? "tolva"
                    : b == class_2246.field_10034 || b == class_2246.field_10380 || b == class_2246.field_16328 ? "cofre" : null;
            if (tipo != null) {
                o.addProperty("tipo", tipo);
                o.addProperty("x", p.method_10263());
                o.addProperty("y", p.method_10264());
                o.addProperty("z", p.method_10260());
                return o;
            }
        }
        error[0] = "Mira una tolva, una vagoneta con tolva o un cofre (o barril) y vuelve a escribirlo.";
        return null;
    }

    /** El punto que se mira o, si no, el más cercano a menos de 8 bloques; null si ninguno. */
    public static Tolva puntoParaQuitar() {
        class_239 mira = class_310.method_1551().field_1765;
        Tolva cerca = null;
        int dc = Integer.MAX_VALUE;
        for (Tolva t : cercanas()) {
            if (mira instanceof class_3966 ent && t.tipo() == Tipo.VAGONETA
                    && ent.method_17782() == vagonetas.get(t.id())) return t;
            if (mira instanceof class_3965 b && t.tipo() != Tipo.VAGONETA && en(b.method_17777(), t)) return t;
            int d = distancia(t);
            if (d >= 0 && d <= RADIO && d < dc) { cerca = t; dc = d; }
        }
        return cerca;
    }

    /** Líneas de la comprobación de {@code /bd entrega}: qué falta para que cuente. */
    public static List<class_2561> diagnostico() {
        List<class_2561> out = new ArrayList<>();
        out.add(linea(Config.vinculado(), Config.vinculado() ? "Este Minecraft está vinculado."
                : "Este Minecraft no está vinculado: /bd vincular CÓDIGO."));
        String s = servidorActual();
        out.add(linea(!s.isEmpty(), s.isEmpty() ? "No se sabe en qué servidor estás (en un mundo de un jugador no cuenta)."
                : "Servidor " + s + " · " + dimensionActual() + "."));
        Tolva t = cercanas().isEmpty() ? null : tolva();
        int d = distancia(t);
        out.add(t == null ? linea(false, "Ningún punto de entrega en este servidor y dimensión.")
                : d < 0 ? linea(false, "No ves la vagoneta del clan: acércate a ella.")
                : linea(d <= RADIO, "Estás a " + d + " bloques de " + t.tipo().en
                        + (d <= RADIO ? ": lo que entregues cuenta." : ": acércate a menos de 8.")));
        out.add(!pedidosCargados ? linea(false, "Aún no se sabe qué objetos pide el clan.")
                : linea(!pedidos.isEmpty(), pedidos.isEmpty() ? "Ningún material pide un objeto: no hay nada que entregar."
                : "Cuentan " + pedidos.size() + " objetos distintos: los que piden los materiales."));
        if (!cola.vacia()) out.add(class_2561.method_43470("… Hay entregas por enviar a la web.").method_27692(class_124.field_1054));
        if (ultimoError != null) out.add(linea(false, "Último error: " + ultimoError));
        return out;
    }

    // ---- lo que entrega el jugador --------------------------------------------------------

    /** Paquete de recogida: algo se llevó {@code cantidad} del objeto suelto {@code entidadId}.
     *  Si es algo que lanzó el jugador junto a un punto, se lo ha tragado el punto. */
    public static void recogido(int entidadId, int cantidad) {
        Lanzado l = lanzados.get(entidadId);
        class_310 mc = class_310.method_1551();
        if (l == null || cantidad <= 0 || mc.field_1724 == null || mc.field_1687 == null) return;
        class_1297 e = mc.field_1687.method_8469(entidadId);
        Tolva p = e == null ? null : puntoJunto(e);
        if (p == null) p = l.punto;
        int n = Math.min(cantidad, l.cantidad);
        l.cantidad -= n;
        if (l.cantidad <= 0) lanzados.remove(entidadId);
        // Pasados 2 s puede recogerlo el propio jugador: entonces no es una entrega.
        boolean jugador = e != null && l.edad >= RETRASO_RECOGER && dist2(e, mc.field_1724) <= 4;
        if (p != null && n > 0 && !jugador) anotar(p, l.item, n, false);
    }

    /** Al abrir un cofre o barril marcado como punto, lo que entre o salga del inventario cuenta. */
    public static void pantallaAbierta(class_437 pantalla) {
        class_310 mc = class_310.method_1551();
        if (!(pantalla instanceof class_476) || !Config.vinculado() || mc.field_1724 == null) return;
        if (!(mc.field_1765 instanceof class_3965 b)) return;
        class_2338 p = b.method_17777();
        for (Tolva t : cercanas()) {
            // Un cofre doble se abre por cualquiera de sus dos mitades.
            if (t.tipo() == Tipo.COFRE && t.y() == p.method_10264()
                    && Math.abs(t.x() - p.method_10263()) + Math.abs(t.z() - p.method_10260()) <= 1) {
                int d = distancia(t);
                if (d < 0 || d > RADIO) return;
                cofreAbierto = t;
                pantallaCofre = pantalla;
                return;
            }
        }
    }

    public static void tick(class_310 mc) {
        enviar();
        if (Config.vinculado() && mc.field_1724 != null && ++ticksRecarga >= RECARGA) {
            ticksRecarga = 0;
            cargarTolva();
        }
        if (mc.field_1724 == null || mc.field_1687 == null || !Config.vinculado() || mc.field_1687 != mundo) {
            olvidar();
            mundo = mc.field_1687;
            return;
        }
        if (pantallaCofre != null && mc.field_1755 != pantallaCofre) {
            pantallaCofre = null;
            cofreAbierto = null;
        }
        mirarInventario(mc.field_1724);
        mirarEntidades(mc);
        seguirLanzados(mc);
    }

    /** Cambios del inventario (con lo que lleva el ratón) en los objetos pedidos: con el cofre
     *  del clan abierto son entregas o retiros; si no, lo que falta se da por lanzado un rato. */
    private static void mirarInventario(class_1657 yo) {
        Map<String, Integer> ahora = new HashMap<>();
        class_1661 inv = yo.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) sumar(ahora, inv.method_5438(i));
        sumar(ahora, yo.field_7512.method_34255());
        if (antes != null) {
            Set<String> items = new HashSet<>(ahora.keySet());
            items.addAll(antes.keySet());
            for (String item : items) {
                int d = ahora.getOrDefault(item, 0) - antes.getOrDefault(item, 0);
                if (d == 0) continue;
                if (cofreAbierto != null) anotar(cofreAbierto, item, Math.abs(d), d > 0);
                else if (d < 0) {
                    sinExplicar.merge(item, -d, Integer::sum);
                    plazoLanzado = PLAZO_LANZADO;
                }
            }
        }
        antes = ahora;
        if (plazoLanzado > 0 && --plazoLanzado == 0) sinExplicar.clear();
    }

    /** Sigue las vagonetas del clan y reconoce los objetos que acaba de lanzar el jugador:
     *  aparecen a su lado justo cuando le faltan del inventario. */
    private static void mirarEntidades(class_310 mc) {
        class_1657 yo = mc.field_1724;
        vagonetas.values().removeIf(class_1297::method_31481);
        List<Tolva> sinVagoneta = new ArrayList<>();
        for (Tolva t : cercanas()) if (t.tipo() == Tipo.VAGONETA && !vagonetas.containsKey(t.id())) sinVagoneta.add(t);

        Set<Integer> ahora = new HashSet<>();
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e instanceof class_1700) {
                for (Tolva t : sinVagoneta) {
                    double[] s = sitios.computeIfAbsent(t.id(), k -> new double[]{t.x() + 0.5, t.y(), t.z() + 0.5});
                    if (dist2(e, s[0], s[1], s[2]) <= 9 && !vagonetas.containsValue(e)) vagonetas.put(t.id(), e);
                }
            } else if (e instanceof class_1542 suelto && dist2(e, yo) <= 256) {
                int id = e.method_5628();
                ahora.add(id);
                if (vistos.contains(id) || lanzados.containsKey(id)) continue;
                class_1799 s = suelto.method_6983();
                String item = idDe(s);
                int falta = item == null ? 0 : sinExplicar.getOrDefault(item, 0);
                if (falta > 0 && dist2(e, yo.method_23317(), yo.method_23318() + 1.2, yo.method_23321()) <= 12.25) {
                    lanzados.put(id, new Lanzado(item, s.method_7947()));
                    sinExplicar.put(item, Math.max(0, falta - s.method_7947()));
                }
            }
        }
        vistos = ahora;
        vagonetas.forEach((id, v) -> sitios.put(id, new double[]{v.method_23317(), v.method_23318(), v.method_23321()}));
    }

    /** Lo lanzado que desaparece o mengua junto a un punto se lo ha tragado el punto (si se
     *  juntó con otro objeto lanzado, no). */
    private static void seguirLanzados(class_310 mc) {
        Map<String, Integer> crecido = new HashMap<>();
        List<Lanzado> idos = new ArrayList<>();
        for (Iterator<Map.Entry<Integer, Lanzado>> it = lanzados.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Lanzado> en = it.next();
            Lanzado l = en.getValue();
            l.edad++;
            class_1297 e = mc.field_1687.method_8469(en.getKey());
            if (!(e instanceof class_1542 suelto) || e.method_31481()) {
                idos.add(l);
                it.remove();
                continue;
            }
            Tolva p = puntoJunto(e);
            if (p != null) l.punto = p;
            int n = suelto.method_6983().method_7947();
            if (n > l.cantidad) crecido.merge(l.item, n - l.cantidad, Integer::sum);
            else if (n < l.cantidad && l.punto != null) anotar(l.punto, l.item, l.cantidad - n, false);
            l.cantidad = n;
            if (l.edad > 600 || dist2(e, mc.field_1724) > 256) it.remove();
        }
        for (Lanzado l : idos) {
            int junto = Math.min(l.cantidad, crecido.getOrDefault(l.item, 0));
            crecido.merge(l.item, -junto, Integer::sum);
            int d = l.punto == null ? -1 : distancia(l.punto);
            if (l.cantidad > junto && d >= 0 && d <= RADIO) anotar(l.punto, l.item, l.cantidad - junto, false);
        }
    }

    /** Encola una entrega (o un retiro) para la web. */
    private static void anotar(Tolva t, String item, int cantidad, boolean retiro) {
        String servidor = servidorActual(), dimension = dimensionActual();
        if (!cola.aceptarContexto(servidor + "\n" + dimension)) {
            error("Aún se envía lo entregado en otro mundo: esto no ha contado.");
            return;
        }
        ctxServidor = servidor;
        ctxDimension = dimension;
        Clave c = new Clave(t.id(), item);
        if (retiro) cola.retirar(c, cantidad);
        else cola.acreditar(c, cantidad);
        sinCambios = 0;
    }

    /** Manda a la web un lote cada vez, cuando la cola lleva un segundo sin cambios. */
    private static void enviar() {
        sinCambios++;
        if (esperaReintento > 0) esperaReintento--;
        if (enCurso || cola.vacia() || esperaReintento > 0 || sinCambios < ESPERA_ENVIO || !Config.vinculado()) return;
        ColaEntregas.Lote<Clave> l = cola.preparar(MAX_LOTE);
        lote = l;
        enCurso = true;
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("evento", l.evento());
        cuerpo.addProperty("tolva", l.clave().tolva());
        cuerpo.addProperty("item", l.clave().item());
        cuerpo.addProperty("cantidad", l.cantidad());
        cuerpo.addProperty("retiro", l.retiro());
        cuerpo.addProperty("servidor", ctxServidor);
        cuerpo.addProperty("dimension", ctxDimension);
        cuerpo.addProperty("nick", Acciones.nick());
        if (preferido >= 0 && !l.retiro()) cuerpo.addProperty("preferido", preferido);
        Api.post("tolva_entrega", cuerpo).thenAccept(r -> class_310.method_1551().execute(() -> respuesta(l, r)));
    }

    private static void respuesta(ColaEntregas.Lote<Clave> l, Api.Respuesta r) {
        enCurso = false;
        if (r.estado() == 0 || r.estado() >= 500) {
            // Sin conexión: el mismo lote (mismo evento) se reintenta.
            esperaReintento = REINTENTO;
            error(r.error());
            return;
        }
        cola.confirmar(l);
        lote = null;
        if (!r.ok()) {
            // La web no lo acepta: se descarta para no atascar la cola.
            if (r.noVinculado()) Config.token(null);
            error(r.error());
            Mensajes.error("Entrega no registrada: " + r.error());
            return;
        }
        ultimoError = null;
        int n = l.retiro() ? -l.cantidad() : l.cantidad();
        long hasta = System.currentTimeMillis() + 5000;
        registradas.removeIf(x -> x.hasta() < System.currentTimeMillis());
        for (int i = 0; i < registradas.size(); i++) {
            Registrada x = registradas.get(i);
            if (x.item().equals(l.clave().item()) && (x.cantidad() < 0) == (n < 0)) {
                registradas.set(i, new Registrada(x.item(), x.cantidad() + n, hasta));
                n = 0;
            }
        }
        if (n != 0) registradas.add(new Registrada(l.clave().item(), n, hasta));
        leerTolva(r.json());
    }

    // ---- panel del HUD --------------------------------------------------------------------

    /** Panel de arriba a la izquierda: «+N …» por enviar, «+N ✔» registrado, y el último error. */
    public static void renderHud(class_332 g, boolean sobrePantalla) {
        class_310 mc = class_310.method_1551();
        if (!sobrePantalla && mc.field_1690.field_1842) return;
        long ahora = System.currentTimeMillis();
        registradas.removeIf(x -> x.hasta() < ahora);

        Map<String, Integer> aportes = new LinkedHashMap<>(), retiros = new LinkedHashMap<>();
        cola.aportes().forEach((c, n) -> aportes.merge(c.item(), n, Integer::sum));
        cola.retiros().forEach((c, n) -> retiros.merge(c.item(), n, Integer::sum));
        if (lote != null) (lote.retiro() ? retiros : aportes).merge(lote.clave().item(), lote.cantidad(), Integer::sum);

        List<String> items = new ArrayList<>(), textos = new ArrayList<>();
        List<Integer> colores = new ArrayList<>();
        aportes.forEach((item, n) -> { items.add(item); textos.add("+" + Pintor.miles(n) + " …"); colores.add(Tema.AMARILLO); });
        retiros.forEach((item, n) -> { items.add(item); textos.add("−" + Pintor.miles(n) + " …"); colores.add(Tema.AMARILLO); });
        for (Registrada x : registradas) {
            items.add(x.item());
            textos.add((x.cantidad() < 0 ? "−" : "+") + Pintor.miles(Math.abs(x.cantidad())) + " ✔");
            colores.add(0xFF3DDC84);
        }
        if (ultimoError != null && errorHasta > ahora) {
            items.add(null);
            textos.add("✖ " + ultimoError);
            colores.add(Tema.ROJO_VIVO);
        }
        if (textos.isEmpty()) return;

        class_327 f = mc.field_1772;
        int w = 0;
        for (String t : textos) w = Math.max(w, Math.min(220, f.method_1727(t)));
        int x = 4, y = 4;
        w += 28;
        Pintor.panel(g, x, y, w, textos.size() * 18 + 4, Tema.FONDO, Tema.LINEA_2);
        for (int i = 0; i < textos.size(); i++) {
            int ly = y + 2 + i * 18;
            class_1792 objeto = Inventario.objeto(items.get(i));
            if (objeto != null) g.method_51427(new class_1799(objeto), x + 4, ly + 1);
            Pintor.texto(g, f, Pintor.recortar(f, textos.get(i), w - 28), x + 24, ly + 5, colores.get(i));
        }
    }

    // ---- utilidades -----------------------------------------------------------------------

    private static void olvidar() {
        lanzados.clear();
        vistos = new HashSet<>();
        vagonetas.clear();
        sinExplicar.clear();
        antes = null;
        cofreAbierto = null;
        pantallaCofre = null;
    }

    private static void error(String texto) {
        ultimoError = texto;
        errorHasta = System.currentTimeMillis() + 6000;
    }

    /** Puntos de este servidor y dimensión. */
    private static List<Tolva> cercanas() {
        List<Tolva> out = new ArrayList<>();
        for (Tolva t : tolvas) if (aqui(t)) out.add(t);
        return out;
    }

    private static boolean aqui(Tolva t) {
        String s = servidorActual();
        return !s.isEmpty() && t.servidor().equalsIgnoreCase(s) && t.dimension().equals(dimensionActual());
    }

    /** Centro del punto; la vagoneta, donde se la ve (null si no se ve). */
    private static double[] posicion(Tolva t) {
        if (t.tipo() != Tipo.VAGONETA) return new double[]{t.x() + 0.5, t.y() + 0.5, t.z() + 0.5};
        class_1297 v = vagonetas.get(t.id());
        return v == null ? null : new double[]{v.method_23317(), v.method_23318() + 0.5, v.method_23321()};
    }

    /** El punto que tiene encima (tolva) o al lado (vagoneta) ese objeto, con el jugador a
     *  menos de 8 bloques de él. */
    private static Tolva puntoJunto(class_1297 e) {
        for (Tolva t : cercanas()) {
            if (t.tipo() == Tipo.COFRE) continue;
            double[] p = posicion(t);
            if (p == null) continue;
            double sobre = t.tipo() == Tipo.TOLVA ? 0.5 : 0;
            int d = distancia(t);
            if (dist2(e, p[0], p[1] + sobre, p[2]) <= 2.25 && d >= 0 && d <= RADIO) return t;
        }
        return null;
    }

    private static boolean en(class_2338 p, Tolva t) {
        return p.method_10263() == t.x() && p.method_10264() == t.y() && p.method_10260() == t.z();
    }

    private static void sumar(Map<String, Integer> cuenta, class_1799 s) {
        String item = idDe(s);
        if (item != null && pedidos.contains(item)) cuenta.merge(item, s.method_7947(), Integer::sum);
    }

    private static String idDe(class_1799 s) {
        return s == null || s.method_7960() ? null : class_7923.field_41178.method_10221(s.method_7909()).toString();
    }

    private static double dist2(class_1297 e, double x, double y, double z) {
        double dx = e.method_23317() - x, dy = e.method_23318() - y, dz = e.method_23321() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    private static double dist2(class_1297 a, class_1297 b) {
        return dist2(a, b.method_23317(), b.method_23318(), b.method_23321());
    }

    private static class_2561 linea(boolean bien, String texto) {
        return class_2561.method_43470((bien ? "✔ " : "✖ ") + texto).method_27692(bien ? class_124.field_1060 : class_124.field_1061);
    }

    private static String texto(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
