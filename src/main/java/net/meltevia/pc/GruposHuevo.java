package net.meltevia.pc;

import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.meltevia.farmers.MelteViaFarmers;

/**
 * Grupo huevo de cada especie, leído de una tabla JSON incluida como recurso.
 * Cuando una especie tiene dos, vale el primero.
 */
final class GruposHuevo {

    /**
     * Order here sets the sort order of the egg-group index, so Ditto sorts first. NOMBRES must
     * stay parallel to this array, index for index.
     */
    private static final String[] CLAVES = {
        "ditto", "monster", "water_1", "water_2", "water_3", "bug", "flying", "field",
        "fairy", "grass", "human_like", "mineral", "amorphous", "dragon", "undiscovered"
    };

    private static final String[] NOMBRES = {
        "Ditto", "Monstruo", "Agua 1", "Agua 2", "Agua 3", "Bicho", "Volador", "Campo",
        "Hada", "Planta", "Humanoide", "Mineral", "Amorfo", "Dragón", "Desconocido"
    };

    /** Índice para las especies sin grupo huevo conocido; va después de todos los grupos. */
    static final int SIN_DATOS = CLAVES.length;

    private static Map<Integer, String> tabla;

    private GruposHuevo() { }

    /** Índice del grupo huevo del Pokémon; {@link #SIN_DATOS} si no se conoce. */
    static int de(Pokemon p) {
        // The table is keyed by national Pokédex number and holds only the first group listed for
        // each species.
        String g = tabla().get(p.getSpecies().getNationalPokedexNumber());
        if (g != null) return indice(g);

        // Si la tabla no cubre la especie, se usan los grupos huevo de la propia forma.
        int mejor = SIN_DATOS;
        try {
            for (EggGroup e : p.getForm().getEggGroups()) {
                // With two groups, this keeps the one that comes earlier in CLAVES, not the one
                // the form lists first. Unknown names map to SIN_DATOS.
                mejor = Math.min(mejor, indice(e.name().toLowerCase(Locale.ROOT)));
            }
        } catch (Throwable ignorado) { }
        return mejor;
    }

    /**
     * Any index outside NOMBRES, including SIN_DATOS, gets the fallback name.
     */
    static String nombre(int i) { return i >= 0 && i < NOMBRES.length ? NOMBRES[i] : "Sin datos"; }

    private static int indice(String clave) {
        for (int i = 0; i < CLAVES.length; i++) if (CLAVES[i].equals(clave)) return i;
        return SIN_DATOS;
    }

    /**
     * The table is loaded once. If reading fails, the entries read so far are kept and loading is
     * never retried.
     */
    private static synchronized Map<Integer, String> tabla() {
        if (tabla != null) return tabla;
        Map<Integer, String> t = new HashMap<>();
        try (InputStream in = GruposHuevo.class.getResourceAsStream("/meltevia-grupos-huevo.json")) {
            if (in != null) {
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("grupos");
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    // Species with an empty list are left out, so they fall back to the form's own
                    // groups.
                    if (!e.getValue().getAsJsonArray().isEmpty()) {
                        t.put(Integer.parseInt(e.getKey()), e.getValue().getAsJsonArray().get(0).getAsString());
                    }
                }
            }
        } catch (Exception e) {
            MelteViaFarmers.LOG.warn("No se pudo cargar la tabla de grupos huevo", e);
        }
        tabla = t;
        return tabla;
    }
}
