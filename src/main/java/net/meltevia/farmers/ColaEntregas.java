/*
 * Stores pending deposits (aportes) and withdrawals (retiros) per key, in insertion order, and
 * sends them out one batch at a time. preparar takes the first key of retiros, or of aportes when
 * there are no retiros, caps the amount at maximo, removes it from the map and keeps it as
 * pendiente until confirmar receives that same Lote. The context string can only change while the
 * queue is fully empty, so entries from different contexts never mix.
 */
package net.meltevia.farmers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Cola de entregas: aportes y retiros acumulados por clave, que se envían en
 * lotes de uno en uno (cada lote queda pendiente hasta confirmarse).
 */
final class ColaEntregas<K> {

    record Lote<K>(K clave, int cantidad, boolean retiro, String evento) {}

    private final Map<K, Integer> aportes = new LinkedHashMap<>();
    private final Map<K, Integer> retiros = new LinkedHashMap<>();
    private Lote<K> pendiente;
    private String contexto;

    Map<K, Integer> aportes() {
        return Collections.unmodifiableMap(aportes);
    }

    Map<K, Integer> retiros() {
        return Collections.unmodifiableMap(retiros);
    }

    boolean vacia() {
        return pendiente == null && aportes.isEmpty() && retiros.isEmpty();
    }

    /**
     * The stored context is replaced only when nothing is pending or queued; otherwise the call
     * returns true only if nuevo equals the context already stored.
     */
    boolean aceptarContexto(String nuevo) {
        if (vacia()) contexto = nuevo;
        return nuevo.equals(contexto);
    }

    void acreditar(K clave, int cantidad) {
        if (cantidad <= 0) throw new IllegalArgumentException("Cantidad no válida");
        // Math::addExact makes an overflowing total throw ArithmeticException instead of wrapping
        // to a negative count.
        aportes.merge(clave, cantidad, Math::addExact);
    }

    void retirar(K clave, int cantidad) {
        if (cantidad <= 0) throw new IllegalArgumentException("Cantidad no válida");
        // Un retiro anula primero los aportes aún sin enviar de la misma clave.
        int anula = Math.min(aportes.getOrDefault(clave, 0), cantidad);
        // Example: aportes holds A=5 and retirar(A, 8) is called, so anula is 5, A is removed from
        // aportes, and retiros gains A=3.
        restar(aportes, clave, anula);
        if (cantidad > anula) retiros.merge(clave, cantidad - anula, Math::addExact);
    }

    Lote<K> preparar(int maximo) {
        if (maximo <= 0) throw new IllegalArgumentException("Límite no válido");
        // Until it is confirmed, the same batch comes back with the same evento id, so a resend
        // reuses that id.
        if (pendiente != null) return pendiente;

        // Withdrawals are always sent before any deposit.
        Map<K, Integer> cola = retiros.isEmpty() ? aportes : retiros;
        if (cola.isEmpty()) throw new IllegalStateException("No hay entregas");
        Map.Entry<K, Integer> primero = cola.entrySet().iterator().next();
        K clave = primero.getKey();
        int cantidad = Math.min(maximo, primero.getValue());
        // Example: retiros is empty, aportes is {A=70} and maximo is 64, so the batch is (A, 64,
        // false, random id) and aportes becomes {A=6}.
        pendiente = new Lote<>(clave, cantidad, cola == retiros, UUID.randomUUID().toString());
        restar(cola, clave, cantidad);
        return pendiente;
    }

    void confirmar(Lote<K> lote) {
        // This compares references, so a different Lote with equal fields is still rejected.
        if (pendiente != lote) throw new IllegalStateException("La respuesta no corresponde al lote pendiente");
        pendiente = null;
    }

    private void restar(Map<K, Integer> cola, K clave, int cantidad) {
        int queda = cola.getOrDefault(clave, 0) - cantidad;
        // Keys that reach zero are removed, so vacia and the first entry that preparar reads never
        // see an empty key.
        if (queda > 0) cola.put(clave, queda);
        else cola.remove(clave);
    }
}
