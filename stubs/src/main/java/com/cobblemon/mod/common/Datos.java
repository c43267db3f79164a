// Stand-in de Cobblemon (no existe en Cobblemon): lee cobblemon/datos.json con gson y guarda los registros
// que en el juego cargaría Cobblemon (tipos, naturalezas, habilidades, movimientos, especies) y el contenido
// sembrado del cliente (equipo, PC, rival de prueba). Ver el "_nota" del propio fichero.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;

public final class Datos {
    public static final Map<String, ElementalType> TIPOS = new LinkedHashMap<>();
    public static final Map<String, Nature> NATURALEZAS = new LinkedHashMap<>();
    public static final Map<String, AbilityTemplate> HABILIDADES = new LinkedHashMap<>();
    public static final Map<String, MoveTemplate> MOVIMIENTOS = new LinkedHashMap<>();
    public static final Map<String, Species> ESPECIES = new LinkedHashMap<>();
    private static final JsonObject JSON = leer();

    static {
        JSON.getAsJsonObject("tipos").entrySet().forEach(e ->
                TIPOS.put(e.getKey(), new ElementalType(e.getKey(), Integer.parseInt(e.getValue().getAsString(), 16))));
        JSON.getAsJsonObject("naturalezas").entrySet().forEach(e -> {
            JsonArray a = e.getValue().getAsJsonArray();
            NATURALEZAS.put(e.getKey(), new Nature(class_2960.method_60655("cobblemon", e.getKey()),
                    a.isEmpty() ? null : stat(a.get(0).getAsString()), a.isEmpty() ? null : stat(a.get(1).getAsString())));
        });
        JSON.getAsJsonArray("habilidades").forEach(e ->
                HABILIDADES.put(e.getAsString(), new AbilityTemplate(e.getAsString())));
        JSON.getAsJsonObject("movimientos").entrySet().forEach(e -> {
            JsonArray a = e.getValue().getAsJsonArray();
            MOVIMIENTOS.put(e.getKey(), new MoveTemplate(e.getKey(), TIPOS.get(a.get(0).getAsString()), a.get(1).getAsString(),
                    a.get(2).getAsDouble(), a.get(3).getAsDouble(), a.get(4).getAsInt(), a.get(5).getAsInt()));
        });
        JSON.getAsJsonObject("especies").entrySet().forEach(e ->
                ESPECIES.put(e.getKey(), new Species(e.getKey(), e.getValue().getAsJsonObject())));
        CobblemonItems.registrar(JSON.getAsJsonArray("objetos"));
    }

    private Datos() {}

    private static JsonObject leer() {
        try (var in = Datos.class.getResourceAsStream("/cobblemon/datos.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo leer cobblemon/datos.json", e);
        }
    }

    /** Stat por su clave corta (hp, atk, def, spa, spd, spe); la posición en Stats es la misma. */
    public static Stat stat(String clave) {
        int i = List.of("hp", "atk", "def", "spa", "spd", "spe").indexOf(clave);
        return i < 0 ? null : Stats.values()[i];
    }

    /** Los seis huecos del equipo (null = vacío). */
    public static List<Pokemon> equipo() {
        List<Pokemon> huecos = new ArrayList<>(Collections.nCopies(6, null));
        JsonArray a = JSON.getAsJsonArray("equipo");
        for (int i = 0; i < Math.min(6, a.size()); i++) {
            huecos.set(i, pokemon(a.get(i).getAsJsonObject(), UUID.nameUUIDFromBytes(("equipo:" + i).getBytes())));
        }
        return huecos;
    }

    /** Las cajas de la PC, de 30 huecos cada una. */
    public static List<List<Pokemon>> pc() {
        JsonObject pc = JSON.getAsJsonObject("pc");
        List<List<Pokemon>> cajas = new ArrayList<>();
        for (int c = 0; c < pc.get("cajas").getAsInt(); c++) cajas.add(new ArrayList<>(Collections.nCopies(30, null)));
        for (JsonElement e : pc.getAsJsonArray("pokemon")) {
            JsonObject o = e.getAsJsonObject();
            int caja = o.get("caja").getAsInt(), hueco = o.get("hueco").getAsInt();
            cajas.get(caja).set(hueco, pokemon(o, UUID.nameUUIDFromBytes(("pc:" + caja + ":" + hueco).getBytes())));
        }
        return cajas;
    }

    /** El equipo del rival de los combates de prueba. */
    public static List<Pokemon> rival() {
        List<Pokemon> out = new ArrayList<>();
        JsonArray a = JSON.getAsJsonArray("rival");
        for (int i = 0; i < a.size(); i++) {
            out.add(pokemon(a.get(i).getAsJsonObject(), UUID.nameUUIDFromBytes(("rival:" + i).getBytes())));
        }
        return out;
    }

    public static Pokemon pokemon(JsonObject o, UUID uuid) {
        return new Pokemon(uuid, o);
    }

    // ---- lectura con valores por defecto ----

    public static String texto(JsonObject o, String clave, String def) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsString() : def;
    }

    public static int entero(JsonObject o, String clave, int def) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsInt() : def;
    }

    public static List<String> lista(JsonObject o, String clave) {
        List<String> out = new ArrayList<>();
        if (o.has(clave)) o.getAsJsonArray(clave).forEach(e -> out.add(e.getAsString()));
        return out;
    }

    public static int[] seis(JsonObject o, String clave) {
        int[] v = new int[6];
        if (o.has(clave)) for (int i = 0; i < 6; i++) v[i] = o.getAsJsonArray(clave).get(i).getAsInt();
        return v;
    }
}
