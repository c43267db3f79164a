package net.meltevia.pc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Orden final de la PC y la lista de intercambios para llegar a él.
 */
public final class PlanOrden {

    /** Huecos de una caja de la PC. */
    public static final int HUECOS_POR_CAJA = 30;

    /**
     * Both lists have one element per PC slot, with null for an empty slot.
     */
    public final List<UUID> original;
    public final List<UUID> objetivo;
    public final List<Movimiento> movimientos;
    public final List<Grupo> grupos;
    public final int cantidad;

    /**
     * Criterio con el que se ordenan las cajas.
     */
    public enum Modo {
        COMBINADO("Combinado", "Legendarios, singulares y shiny primero; después, por generación."),
        IVS("IVs", "De 6IV a 0IV (IVs perfectos, a 31); dentro de cada grupo, primero el que más IVs suma."),
        HUEVO("Grupo huevo", "Por grupo huevo (Ditto primero; si tiene dos, cuenta el primero). Dentro de cada grupo, por IVs: de 6IV a 0IV."),
        LEGENDARIOS("Legendarios", "Legendarios, luego singulares y después el resto."),
        GENERACION("Generación", "De la generación 1 a la 9; dentro, por número de Pokédex."),
        SHINY("Shiny", "Tus shiny al principio de la PC; después, los demás por Pokédex."),
        POKEDEX("Pokédex", "Por el número de la Pokédex nacional."),
        TIPO("Tipo", "Agrupados por el tipo principal de cada Pokémon."),
        NOMBRE("Nombre", "Por orden alfabético de la especie (sin mirar los apodos)."),
        NIVEL("Nivel", "De mayor a menor nivel."),
        ;

        public final String nombre;
        public final String ayuda;

        Modo(String nombre, String ayuda) {
            this.nombre = nombre;
            this.ayuda = ayuda;
        }

        /** Si el criterio forma grupos que se pueden poner cada uno en su caja. */
        public boolean agrupa() {
            return this != POKEDEX && this != NOMBRE && this != NIVEL;
        }
    }

    /** Los datos de un Pokémon que usa el orden. */
    public record Entrada(UUID id, int dex, int generacion, boolean legendario, boolean singular,
                          boolean shiny, String tipo, String nombre, int nivel, int perfectos,
                          int sumaIvs, int marca, int huevo) {
    }

    /** Un único intercambio entre dos huecos. */
    public record Movimiento(int desde, int hasta, UUID pokemon, UUID desplazado) {
    }

    /** Resumen de un grupo del plan: cuántos Pokémon y entre qué cajas. */
    public record Grupo(String nombre, int cantidad, int primeraCaja, int ultimaCaja) {
    }

    private PlanOrden(List<UUID> original, List<UUID> objetivo, List<Grupo> grupos, int cantidad) {
        this.original = conHuecos(original);
        this.objetivo = conHuecos(objetivo);
        this.grupos = List.copyOf(grupos);
        this.cantidad = cantidad;
        // This check guarantees that every non-null target is present in original, so donde.get
        // below never misses.
        if (!inventario(original).equals(inventario(objetivo))) {
            throw new IllegalStateException("El plan no tiene los mismos Pokémon que la PC.");
        }

        // Cada paso intercambia el hueco de destino con el hueco donde está ahora el Pokémon pedido.
        List<UUID> trabajo = new ArrayList<>(original);
        Map<UUID, Integer> donde = new HashMap<>();
        for (int i = 0; i < trabajo.size(); i++) if (trabajo.get(i) != null) donde.put(trabajo.get(i), i);

        List<Movimiento> ops = new ArrayList<>();
        for (int hasta = 0; hasta < objetivo.size(); hasta++) {
            UUID quiero = objetivo.get(hasta);
            // A slot already holding its target is skipped. This covers protected boxes, whose
            // target equals the original.
            if (quiero == null || Objects.equals(trabajo.get(hasta), quiero)) continue;

            int desde = donde.get(quiero);
            UUID desplazado = trabajo.get(hasta);
            ops.add(new Movimiento(desde, hasta, quiero, desplazado));
            Collections.swap(trabajo, desde, hasta);
            donde.put(quiero, hasta);
            // The displaced Pokémon now sits where the requested one was, so its position must
            // follow it.
            if (desplazado != null) donde.put(desplazado, desde);
        }
        if (!trabajo.equals(objetivo)) throw new IllegalStateException("No se pudo completar el plan.");
        this.movimientos = List.copyOf(ops);
    }

    private static List<UUID> conHuecos(List<UUID> l) {
        return Collections.unmodifiableList(new ArrayList<>(l)); // conserva los null
    }

    /**
     * Qué se hace con los Pokémon marcados.
     */
    public enum Marcados {
        /** Los marcados se ordenan con el resto, sin mirar la marca. */
        NO("Marcados: con el resto"),
        /** Los marcados juntos, por marca, al principio. */
        PRIMERO("Marcados: primero"),
        /** Los marcados juntos, por marca, al final. */
        FINAL("Marcados: al final");

        public final String nombre;

        Marcados(String nombre) {
            this.nombre = nombre;
        }

        public Marcados siguiente() {
            // Wraps from the last value back to the first.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /** Símbolos de marca; cada uno tiene una versión azul y otra roja. */
    private static final String[] SIMBOLOS = {"●", "▲", "■", "♥", "★", "◆"};

    /** El nombre que le corresponde a una marca, "★ rojo" por ejemplo. */
    static String nombreMarca(int marca) {
        // Even marks are blue and odd marks are red, two per symbol, so valid marks are 0 to 11.
        // For example, 9 gives SIMBOLOS[4] and red. A negative mark means unmarked and must not
        // reach this method.
        return SIMBOLOS[marca / 2] + (marca % 2 == 0 ? " azul" : " rojo");
    }

    /**
     * Plan para {@code huecos}. {@code protegidas} son cajas enteras que no se tocan
     * (aunque contengan un Pokémon sin cargar).
     *
     * @param modo      el criterio de orden.
     * @param separar   si cada grupo empieza en caja nueva; si no, los grupos entran de corrido.
     * @param marcados  qué se hace con los Pokémon marcados.
     * @throws IllegalArgumentException con el mensaje que se le enseña al jugador: o el orden sale
     *     completo dentro de las cajas libres o no se mueve nada.
     */
    public static PlanOrden crear(List<UUID> huecos, Map<UUID, Entrada> datos, Set<Integer> protegidas,
                                  Modo modo, boolean separar, Marcados marcados) {
        // The slot list must cover whole boxes, because box numbers and box alignment both divide
        // by HUECOS_POR_CAJA.
        if (huecos.isEmpty() || huecos.size() % HUECOS_POR_CAJA != 0) {
            throw new IllegalArgumentException("La PC no tiene el tamaño esperado. Ciérrala y vuelve a abrirla.");
        }
        // This throws on duplicates before any slot is cleared.
        inventario(huecos); // valida antes de dejar vacío ningún hueco

        List<Integer> libres = new ArrayList<>();
        List<Entrada> marcadas = new ArrayList<>();
        List<Entrada> resto = new ArrayList<>();
        for (int i = 0; i < huecos.size(); i++) {
            // Protected boxes add neither slots nor Pokémon, so their contents are never moved.
            if (protegidas.contains(i / HUECOS_POR_CAJA)) continue;
            libres.add(i);
            UUID id = huecos.get(i);
            if (id == null) continue;
            // Every Pokémon in a free slot needs data. Otherwise the plan stops before anything is
            // moved.
            Entrada e = Objects.requireNonNull(datos.get(id), "Falta un Pokémon por cargar; espera un momento.");
            (marcados != Marcados.NO && e.marca() >= 0 ? marcadas : resto).add(e);
        }
        // Sorting by mark first keeps equal marks adjacent, which colocar needs to give each mark
        // one block.
        marcadas.sort(Comparator.comparingInt(Entrada::marca).thenComparing(comparador(modo)));
        resto.sort(comparador(modo));
        List<Entrada> lista = new ArrayList<>();
        if (marcados == Marcados.FINAL) {
            lista.addAll(resto);
            lista.addAll(marcadas);
        } else {
            lista.addAll(marcadas);
            lista.addAll(resto);
        }

        // Recorrido de prueba para saber cuántos huecos hacen falta.
        int necesarios = colocar(lista, modo, separar, marcados, null, null, null);
        if (necesarios > libres.size()) {
            // This rounds the shortfall up to whole boxes. For example, 75 needed and 60 free
            // gives (15 + 29) / 30 = 1 box.
            int faltan = (necesarios - libres.size() + HUECOS_POR_CAJA - 1) / HUECOS_POR_CAJA;
            throw new IllegalArgumentException("No cabe todo en cajas separadas (falta"
                    + (faltan == 1 ? " 1 caja" : "n " + faltan + " cajas")
                    + "). Quita «Caja por grupo» o «Marcados», protege menos cajas o deja cajas libres.");
        }

        // Protected slots keep their contents. Free slots are cleared, and the ones colocar does
        // not fill stay empty.
        List<UUID> objetivo = new ArrayList<>(huecos);
        for (int i : libres) objetivo.set(i, null);
        // A LinkedHashMap keeps groups in placement order for the summary.
        Map<String, int[]> grupos = new LinkedHashMap<>();
        colocar(lista, modo, separar, marcados, libres, objetivo, grupos);

        List<Grupo> resumen = new ArrayList<>();
        // Slot indexes become 1-based box numbers. For example, slot 45 is in box 2.
        grupos.forEach((nombre, d) -> resumen.add(new Grupo(nombre, d[0], d[1] / HUECOS_POR_CAJA + 1, d[2] / HUECOS_POR_CAJA + 1)));
        return new PlanOrden(huecos, objetivo, resumen, lista.size());
    }

    /**
     * Reparte {@code lista} por los huecos libres en orden. Al cambiar de grupo salta a caja
     * nueva si el grupo es de marcados o si se piden grupos separados.
     *
     * <p>Si se da {@code libres}, rellena {@code objetivo} y {@code grupos}; si no, solo cuenta.
     *
     * @return cuántos huecos usa la lista.
     */
    private static int colocar(List<Entrada> lista, Modo modo, boolean separar, Marcados marcados,
                               List<Integer> libres, List<UUID> objetivo, Map<String, int[]> grupos) {
        int cursor = 0;
        String anterior = null;
        boolean anteriorMarcado = false;
        for (Entrada e : lista) {
            boolean marcado = marcados != Marcados.NO && e.marca() >= 0;
            String g = marcado ? nombreMarca(e.marca()) : grupo(modo, e);
            // A group counts as the same only while names repeat consecutively, so the sort must
            // keep each group contiguous.
            boolean cambia = anterior != null && !anterior.equals(g);
            // Un bloque de marcados siempre empieza y termina en caja propia.
            if (cambia && (marcado || anteriorMarcado || (separar && modo.agrupa()))) {
                // This rounds up to the next multiple of 30. For example, 31 becomes 60, and 30
                // stays 30.
                cursor = (cursor + HUECOS_POR_CAJA - 1) / HUECOS_POR_CAJA * HUECOS_POR_CAJA;
            }
            if (libres != null) {
                // The cursor indexes libres, not the PC. Protected boxes are whole boxes, so every
                // multiple of 30 here still starts a real box.
                int hueco = libres.get(cursor);
                objetivo.set(hueco, e.id());
                // The array holds the count, the first slot and the last slot.
                int[] d = grupos.computeIfAbsent(g, k -> new int[]{0, hueco, hueco});
                d[0]++;
                d[2] = hueco;
            }
            cursor++;
            anterior = g;
            anteriorMarcado = marcado;
        }
        return cursor;
    }

    /** 0 = legendario, 1 = singular, 2 = shiny, 3 = normal. */
    private static int categoria(Entrada e) {
        return e.legendario() ? 0 : e.singular() ? 1 : e.shiny() ? 2 : 3;
    }

    /** 0 = legendario, 1 = singular, 2 = resto. */
    private static int rareza(Entrada e) {
        return e.legendario() ? 0 : e.singular() ? 1 : 2;
    }

    static String grupo(Modo modo, Entrada e) {
        return switch (modo) {
            case COMBINADO -> switch (categoria(e)) {
                case 0 -> "Legendarios";
                case 1 -> "Singulares";
                case 2 -> "Shiny";
                default -> generacion(e);
            };
            case LEGENDARIOS -> switch (rareza(e)) {
                case 0 -> "Legendarios";
                case 1 -> "Singulares";
                default -> "El resto";
            };
            case GENERACION -> generacion(e);
            case SHINY -> e.shiny() ? "Shiny" : "Normales";
            // perfectos is the number of IVs at 31.
            case IVS -> e.perfectos() + "IV";
            case HUEVO -> GruposHuevo.nombre(e.huevo());
            case TIPO -> e.tipo();
            default -> "Todos";
        };
    }

    private static String generacion(Entrada e) {
        // Every generation outside 1 to 9 shares the group "Otros".
        return e.generacion() >= 1 && e.generacion() <= 9 ? "Generación " + e.generacion() : "Otros";
    }

    static Comparator<Entrada> comparador(Modo modo) {
        Comparator<Entrada> porDex = Comparator.comparingInt(Entrada::dex);
        // 6IV (a 31) primero y 0IV al final; a igual número, manda la suma de IVs.
        Comparator<Entrada> porIvs = Comparator.comparingInt(Entrada::perfectos).reversed()
                .thenComparing(Comparator.comparingInt(Entrada::sumaIvs).reversed());
        Comparator<Entrada> primero = switch (modo) {
            case COMBINADO -> Comparator.<Entrada>comparingInt(PlanOrden::categoria)
                    .thenComparingInt(Entrada::generacion);
            case LEGENDARIOS -> Comparator.<Entrada>comparingInt(PlanOrden::rareza);
            case GENERACION -> Comparator.<Entrada>comparingInt(Entrada::generacion);
            case SHINY -> Comparator.<Entrada>comparingInt(e -> e.shiny() ? 0 : 1);
            case IVS -> porIvs;
            case HUEVO -> Comparator.<Entrada>comparingInt(Entrada::huevo).thenComparing(porIvs);
            case TIPO -> Comparator.<Entrada, String>comparing(Entrada::tipo, String.CASE_INSENSITIVE_ORDER);
            case NOMBRE -> Comparator.<Entrada, String>comparing(Entrada::nombre, String.CASE_INSENSITIVE_ORDER);
            // This is reversed so that the highest level comes first.
            case NIVEL -> Comparator.<Entrada>comparingInt(Entrada::nivel).reversed();
            case POKEDEX -> porDex;
        };
        // Without this tie-break, equal keys would keep the input order of the slots.
        return primero.thenComparing(porDex); // desempate por Pokédex
    }

    /** Los Pokémon que hay, para no inventarse ninguno ni quedarse sin ninguno. */
    private static Set<UUID> inventario(List<UUID> huecos) {
        Set<UUID> ids = new HashSet<>();
        // Empty slots may repeat. A repeated ID is rejected.
        for (UUID id : huecos) if (id != null && !ids.add(id)) {
            throw new IllegalArgumentException("Hay un Pokémon repetido en la PC; ciérrala y vuelve a abrirla.");
        }
        return ids;
    }
}
