package net.meltevia.pc;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

/**
 * Progreso de una ordenación en curso: manda los movimientos del plan poco a poco y
 * comprueba, por el estado de la PC, que se van aplicando.
 */
public final class SesionOrden {

    /**
     * SEGURO sends one move and waits for it to be confirmed before sending the next.
     */
    public enum Ritmo {
        RAPIDO("Rápido", 40, 8),
        NORMAL("Normal", 8, 2),
        SEGURO("Seguro", 1, 1);

        public final String nombre;
        /** Movimientos enviados y aún sin confirmar, como mucho. */
        final int enCamino;
        /** Movimientos enviados por tick, como mucho. */
        final int porTick;

        Ritmo(String nombre, int enCamino, int porTick) {
            this.nombre = nombre;
            this.enCamino = enCamino;
            this.porTick = porTick;
        }

        public Ritmo siguiente() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /** Milisegundos sin avance antes de dar la ordenación por parada. */
    private static final long SIN_RESPUESTA = 6_000;

    public final PlanOrden plan;
    private final Ritmo ritmo;

    // Estado esperado de la PC tras cada movimiento enviado y aún sin confirmar, en orden.
    private final Deque<List<UUID>> enCamino = new ArrayDeque<>();
    private List<UUID> confirmado;
    private List<UUID> ultimoEnviado;
    private int enviados;
    private int hechos;
    private final long inicio;
    private long ultimoAvance;
    private long fin;
    private boolean cancelar;
    private boolean terminada;
    private boolean fallo;
    private String mensaje = "Ordenando…";

    public SesionOrden(PlanOrden plan, Ritmo ritmo, long ahora) {
        this.plan = plan;
        this.ritmo = ritmo;
        this.confirmado = new ArrayList<>(plan.original);
        // The two fields can share one list because later states are always copies and this list
        // is never modified.
        this.ultimoEnviado = confirmado;
        this.inicio = ahora;
        this.ultimoAvance = ahora;
    }

    /** Mientras no haya terminado. */
    public boolean activa() {
        return !terminada;
    }

    public boolean fallo() {
        return fallo;
    }

    public int hechos() {
        return hechos;
    }

    public int total() {
        return plan.movimientos.size();
    }

    public String mensaje() {
        return mensaje;
    }

    public void cancelar() {
        if (!terminada) {
            cancelar = true;
            mensaje = "Deteniendo…";
        }
    }

    /**
     * Termina la sesión con {@code motivo} como mensaje; {@code esFallo} indica si terminó por un error.
     */
    public void parar(String motivo, boolean esFallo) {
        if (terminada) return;
        terminada = true;
        fallo = esFallo;
        mensaje = motivo;
        fin = System.currentTimeMillis();
    }

    /** Movimientos por segundo, medido. 0 durante los primeros 300 ms. */
    public double ritmoReal(long ahora) {
        long t = (terminada ? fin : ahora) - inicio;
        // For example, 50 moves in 2000 ms gives 25 per second.
        return t < 300 ? 0 : hechos * 1000.0 / t;
    }

    /** Segundos que faltan, por el ritmo real. -1 si no hay datos aún. */
    public int faltan(long ahora) {
        double r = ritmoReal(ahora);
        // For example, 100 moves in total, 50 done and 25 per second gives 2 s.
        return r <= 0 ? -1 : (int) Math.ceil((total() - hechos) / r);
    }

    /**
     * Compara {@code actual} con los estados esperados para confirmar los movimientos ya aplicados,
     * detecta paradas o cambios ajenos y devuelve los siguientes movimientos que hay que mandar.
     */
    public List<PlanOrden.Movimiento> tick(List<UUID> actual, long ahora) {
        if (terminada) return List.of();

        if (!enCamino.isEmpty()) {
            int i = 0;
            int ultimo = -1;
            for (List<UUID> e : enCamino) {
                // The last match wins. The server may apply several moves between ticks, so the
                // earlier states are never observed.
                if (actual.equals(e)) ultimo = i;
                i++;
            }
            if (ultimo >= 0) {
                for (int k = 0; k <= ultimo; k++) confirmado = enCamino.poll(); // los anteriores no se llegaron a ver
                hechos += ultimo + 1;
                ultimoAvance = ahora;
            } else if (ahora - ultimoAvance > SIN_RESPUESTA) {
                parar("El servidor dejó de hacer los movimientos (" + hechos + " de " + total()
                        + " hechos). Lo movido se queda; pulsa PREPARAR para seguir.", true);
                return List.of();
            }
        } else if (!actual.equals(confirmado)) {
            parar("La PC cambió mientras se ordenaba (" + hechos + " de " + total()
                    + " hechos). Pulsa PREPARAR para seguir.", true);
            return List.of();
        }

        if (hechos == total()) {
            long t = Math.max(1, ahora - inicio);
            parar("Listo: " + plan.cantidad + " Pokémon ordenados en "
                    + (t < 1000 ? "menos de 1 s" : Math.round(t / 1000.0) + " s") + ".", false);
            return List.of();
        }

        // The stop waits until pending moves are confirmed or time out, so the final state is
        // known.
        if (cancelar) {
            if (enCamino.isEmpty()) {
                parar("Detenido: " + hechos + " de " + total() + " movimientos hechos. Lo movido se queda.", false);
            }
            return List.of();
        }

        List<PlanOrden.Movimiento> salen = new ArrayList<>();
        while (enCamino.size() < ritmo.enCamino && salen.size() < ritmo.porTick && enviados < total()) {
            PlanOrden.Movimiento m = plan.movimientos.get(enviados++);
            // Each new state is built from the previous expected state, not from the confirmed
            // one.
            List<UUID> despues = new ArrayList<>(ultimoEnviado);
            Collections.swap(despues, m.desde(), m.hasta());
            // The timer restarts when sending into an empty queue, so idle time before this send
            // does not count toward the timeout.
            if (enCamino.isEmpty()) ultimoAvance = ahora; // empieza a contar desde aquí
            enCamino.add(despues);
            ultimoEnviado = despues;
            salen.add(m);
        }
        return salen;
    }
}
