// Stand-in de Cobblemon: pokemon.Species, una especie leída de datos.json (solo la forma normal).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Datos;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.CommonAbility;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final String id;
    private final String name;
    private final int nationalPokedexNumber;
    private final List<ElementalType> types = new ArrayList<>();
    private final List<PotentialAbility> abilities = new ArrayList<>();
    private final Map<Stat, Integer> baseStats = new LinkedHashMap<>();
    private final float height;
    private final float weight;
    private final Set<EggGroup> eggGroups = new LinkedHashSet<>();
    private final Set<String> labels;
    /**
     * Gender is just a flag here, so getMaleRatio gives either -1 or a fixed 0.5, unlike
     * Cobblemon, where each species carries its own male ratio from its data.
     */
    private final boolean genderless;
    private final Learnset moves;
    private final FormData standardForm;

    public Species(String id, JsonObject o) {
        this.id = id;
        this.name = Datos.texto(o, "nombre", id);
        this.nationalPokedexNumber = Datos.entero(o, "dex", 0);
        for (String t : Datos.lista(o, "tipos")) types.add(ElementalTypes.get(t));
        for (String a : Datos.lista(o, "habilidades")) {
            abilities.add(a.startsWith("h:") ? new HiddenAbility(Abilities.get(a.substring(2))) : new CommonAbility(Abilities.get(a)));
        }
        int[] stats = Datos.seis(o, "stats");
        for (int i = 0; i < 6; i++) baseStats.put(Stats.values()[i], stats[i]);
        this.height = Datos.entero(o, "altura", 0);
        this.weight = Datos.entero(o, "peso", 0);
        for (String g : Datos.lista(o, "grupos_huevo")) eggGroups.add(EggGroup.valueOf(g.toUpperCase(Locale.ROOT)));
        this.labels = new LinkedHashSet<>(Datos.lista(o, "etiquetas"));
        this.genderless = o.has("sin_sexo") && o.get("sin_sexo").getAsBoolean();
        Map<Integer, List<MoveTemplate>> porNivel = new TreeMap<>();
        if (o.has("nivel")) {
            o.getAsJsonObject("nivel").entrySet().forEach(e -> {
                List<String> ids = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(m -> ids.add(m.getAsString()));
                porNivel.put(Integer.parseInt(e.getKey()), plantillas(ids));
            });
        }
        this.moves = new Learnset(porNivel, plantillas(Datos.lista(o, "mt")),
                plantillas(Datos.lista(o, "mov_huevo")), plantillas(Datos.lista(o, "tutor")));
        // Each species gets only the standard form, while Cobblemon's species can also list
        // alternate forms.
        this.standardForm = new FormData(this);
    }

    private static List<MoveTemplate> plantillas(List<String> ids) {
        List<MoveTemplate> out = new ArrayList<>();
        for (String m : ids) {
            MoveTemplate t = Moves.getByName(m);
            if (t != null) out.add(t);
        }
        return out;
    }

    public String getName() { return name; }

    public String showdownId() { return id.replaceAll("[^a-z0-9]", ""); }

    public class_2960 getResourceIdentifier() { return class_2960.method_60655("cobblemon", id); }

    public class_5250 getTranslatedName() { return class_2561.method_43471("cobblemon.species." + id + ".name"); }

    public int getNationalPokedexNumber() { return nationalPokedexNumber; }

    public ElementalType getPrimaryType() { return types.get(0); }

    public ElementalType getSecondaryType() { return types.size() > 1 ? types.get(1) : null; }

    public Iterable<ElementalType> getTypes() { return types; }

    public List<PotentialAbility> getAbilities() { return abilities; }

    public Learnset getMoves() { return moves; }

    public Map<Stat, Integer> getBaseStats() { return baseStats; }

    /** Decímetros. */
    public float getHeight() { return height; }

    /** Hectogramos. */
    public float getWeight() { return weight; }

    public Set<String> getLabels() { return labels; }

    public Set<EggGroup> getEggGroups() { return eggGroups; }

    /** -1 si no tiene sexo. */
    public float getMaleRatio() { return genderless ? -1f : 0.5f; }

    public FormData getStandardForm() { return standardForm; }

    @Override
    public String toString() { return name; }
}
