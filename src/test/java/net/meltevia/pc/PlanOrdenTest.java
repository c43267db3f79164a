/*
 * Unit tests for PlanOrden.crear over a 60-slot list, where the assertions treat slots 0–29 as box
 * 0 and 30–59 as box 1. JUnit builds a new instance for each test method, so the slot list and the
 * data map start empty every time. One more test checks the bundled egg-group table against the
 * species data resource.
 */
package net.meltevia.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Reglas de PlanOrden: cajas que no se tocan y una caja que no da para todos los grupos. */
class PlanOrdenTest {

    /**
     * A null entry is an empty slot; the list index is the slot number.
     */
    private final List<UUID> huecos = new ArrayList<>(Collections.nCopies(60, null));
    private final Map<UUID, PlanOrden.Entrada> datos = new HashMap<>();

    /**
     * Each call puts a fresh random UUID at the slot and registers an Entrada with the given dex
     * number and generation. All other fields stay fixed, and the id is returned so a test can
     * follow that Pokémon.
     */
    private UUID poner(int hueco, int dex, int generacion) {
        UUID id = UUID.randomUUID();
        huecos.set(hueco, id);
        datos.put(id, new PlanOrden.Entrada(id, dex, generacion, false, false, false, "normal", "P" + dex, 5, 0, 0, -1, 0));
        return id;
    }

    @Test
    void lasCajasProtegidasNoSeTocan() {
        // Slot 0 holds dex 443 and slot 3 holds dex 150, so box 0 is out of dex order; slot 31
        // lies in the protected box 1.
        poner(3, 150, 1);
        poner(0, 443, 4);
        UUID fija = poner(31, 25, 1);
        PlanOrden p = PlanOrden.crear(huecos, datos, Set.of(1), PlanOrden.Modo.POKEDEX, false, PlanOrden.Marcados.NO);
        // Only the two Pokémon outside the protected box are counted.
        assertEquals(2, p.cantidad);
        // Every move stays below slot 30 and never involves the Pokémon in the protected box.
        assertTrue(p.movimientos.stream().allMatch(m -> m.desde() < 30 && m.hasta() < 30 && !m.pokemon().equals(fija)));
    }

    @Test
    void unaCajaLibreNoDaParaDosGrupos() {
        poner(0, 1, 1);
        poner(1, 443, 4);
        // Slots 30–59 fill box 1 completely.
        for (int i = 30; i < 60; i++) poner(i, 133, 1);   // la caja 2, llena y protegida
        // Generation order with the boolean set to true puts generations 1 and 4 in separate
        // boxes. Box 1 is protected, so only box 0 is free, leaving the plan one box short.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> PlanOrden.crear(huecos, datos,
                Set.of(1), PlanOrden.Modo.GENERACION, true, PlanOrden.Marcados.NO));
        assertTrue(e.getMessage().startsWith("No cabe todo en cajas separadas (falta 1 caja)"), e.getMessage());
    }

    /** La tabla de grupos huevo va con el mod y cubre las especies de los datos de Cobblemon. */
    @Test
    void tablaDeGruposHuevo() throws Exception {
        JsonObject grupos = leer("/meltevia-grupos-huevo.json").getAsJsonObject("grupos");
        for (Map.Entry<String, JsonElement> e : leer("/cobblemon/datos.json").getAsJsonObject("especies").entrySet()) {
            JsonObject especie = e.getValue().getAsJsonObject();
            // The table is keyed by the dex number as a string. Each species' egg groups must
            // match its entry, and the species key names the failing case.
            assertEquals(especie.get("grupos_huevo"), grupos.get(especie.get("dex").getAsString()), e.getKey());
        }
    }

    private static JsonObject leer(String recurso) throws Exception {
        // A leading slash makes the resource path absolute on the classpath. If the resource is
        // missing, getResourceAsStream returns null and the reader constructor throws
        // NullPointerException.
        try (InputStream in = GruposHuevo.class.getResourceAsStream(recurso)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
