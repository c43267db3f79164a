package net.meltevia.dex;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.meltevia.tienda.Tienda;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * El equipo del jugador traducido a lo que la tienda guarda: cada miembro con
 * su snapshot (ver Snapshot) y su icono de Cobblemon para pintarlo en la fila.
 */
public final class TiendaPokemon {

    private TiendaPokemon() {}

    /** Un miembro del equipo, listo para mostrar y para mandar al servidor. */
    public record Miembro(
            int hueco, String nombre, int nivel, boolean shiny, String sexo,
            int[] ivs, int[] evs, String naturaleza, String habilidad,
            JsonObject datos, class_1799 icono) {

        /** Número de IVs perfectos (31). */
        public int perfectos() {
            int n = 0;
            // Counts IVs at 31 or above as perfect.
            for (int v : ivs) if (v >= 31) n++;
            return n;
        }
    }

    /** El equipo entero del jugador. */
    public static List<Miembro> equipo() {
        List<Miembro> out = new ArrayList<>();
        List<Pokemon> party = Dex.party();
        // hueco is the party index. Null slots are skipped, so hueco values can have gaps.
        for (int i = 0; i < party.size(); i++) {
            Pokemon p = party.get(i);
            if (p == null) continue;
            JsonObject datos = Snapshot.of(p);
            String sexo = p.getGender().name(); // MALE/FEMALE/GENDERLESS
            // Snapshot leaves out gender, so it is added here for the server.
            datos.addProperty("gender", sexo);
            int[] ivs = new int[6];
            int[] evs = new int[6];
            // Index k follows Text.STATS order: HP, Atk, Def, SpA, SpD, Spe.
            for (int k = 0; k < 6; k++) {
                ivs[k] = Snapshot.iv(p, k);
                evs[k] = Snapshot.ev(p, k);
            }
            // Icono del propio Cobblemon; si falla, uno genérico.
            class_1799 icono;
            // If the icon can't be built, a generic item stands in for it.
            try { icono = PokemonItem.from(p); }
            catch (Throwable t) { icono = new class_1799(class_1802.field_8803); }
            out.add(new Miembro(i, p.getDisplayName(false).getString(), p.getLevel(),
                    p.getShiny(), sexo, ivs, evs,
                    Text.nature(p.getEffectiveNature().getName().method_12832()),
                    Text.ability(p.getAbility().getName()), datos, icono));
        }
        return out;
    }

    /** Icono de una especie (nacional + forma). Cacheado por especie, shiny y región. */
    private static final Map<String, class_1799> ICONOS = new HashMap<>();

    public static class_1799 icono(int especie, boolean shiny, String forma) {
        // Forma regional -> aspecto de Cobblemon.
        String region = switch (forma == null ? "" : forma.toLowerCase(Locale.ROOT)) {
            case "alola" -> "alolan";
            case "galar" -> "galarian";
            case "hisui" -> "hisuian";
            case "paldea" -> "paldean";
            default -> "";
        };
        // The cache key is number, then "s" if shiny, then region; for example 25, shiny, "alola"
        // gives "25salolan". The fallback ball is cached too, so a failed species is never
        // retried.
        return ICONOS.computeIfAbsent(especie + (shiny ? "s" : "") + region, k -> {
            try {
                Species s = PokemonSpecies.getByPokedexNumber(especie, "cobblemon");
                if (s != null) {
                    java.util.List<String> aspectos = new java.util.ArrayList<>();
                    if (shiny) aspectos.add("shiny");
                    if (!region.isEmpty()) aspectos.add(region);
                    return PokemonItem.from(s, aspectos.toArray(new String[0]));
                }
            } catch (Throwable ignored) {}
            return Tienda.icono("cobblemon:poke_ball");
        });
    }
}
