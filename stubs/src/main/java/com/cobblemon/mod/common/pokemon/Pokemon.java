// Stand-in de Cobblemon: pokemon.Pokemon. Un Pokémon leído de datos.json (ver el "_nota" del fichero).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.Datos;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

/**
 * Built once from a JSON object and never changed afterwards, unlike Cobblemon's Pokemon, whose
 * level, shininess, nature and other fields can be changed through setters.
 */
public class Pokemon {
    private final UUID uuid;
    private final Species species;
    private final int level;
    private final boolean shiny;
    private final Gender gender;
    private final Nature nature;
    private final Nature mintedNature;
    private final Ability ability;
    private final class_1799 heldItem;
    private final MoveSet moveSet;
    private final PokemonStats ivs;
    private final PokemonStats evs;
    private final int friendship;
    private final List<Integer> markings = new ArrayList<>();
    private final TeraType teraType;
    private final String nickname;

    public Pokemon(UUID uuid, JsonObject o) {
        this.uuid = uuid;
        this.species = Datos.ESPECIES.get(o.get("especie").getAsString());
        this.level = Datos.entero(o, "nivel", 1);
        this.shiny = o.has("shiny") && o.get("shiny").getAsBoolean();
        this.gender = Gender.valueOf(Datos.texto(o, "sexo", species.getMaleRatio() < 0 ? "GENDERLESS" : "MALE"));
        this.nature = Datos.NATURALEZAS.get(Datos.texto(o, "naturaleza", "hardy"));
        this.mintedNature = o.has("menta") ? Datos.NATURALEZAS.get(o.get("menta").getAsString()) : null;
        String habilidad = Datos.texto(o, "habilidad", species.getAbilities().get(0).getTemplate().getName());
        this.ability = new Ability(Abilities.get(habilidad));
        String objeto = Datos.texto(o, "objeto", null);
        this.heldItem = objeto == null ? class_1799.field_8037 : new class_1799(class_7923.field_41178.method_10223(
                class_2960.method_60654(objeto.contains(":") ? objeto : "cobblemon:" + objeto)));
        List<MoveTemplate> movs = new ArrayList<>();
        if (o.has("movimientos")) {
            for (String m : Datos.lista(o, "movimientos")) movs.add(Moves.getByName(m));
        } else {
            // Sin lista: los últimos cuatro aprendidos por nivel hasta su nivel.
            species.getMoves().getLevelUpMoves().forEach((nv, l) -> { if (nv <= level) movs.addAll(l); });
            while (movs.size() > 4) movs.remove(0);
        }
        this.moveSet = new MoveSet(movs);
        this.ivs = new PokemonStats(Datos.seis(o, "ivs"));
        this.evs = new PokemonStats(Datos.seis(o, "evs"));
        this.friendship = Datos.entero(o, "amistad", 70);
        for (int m : Datos.seis(o, "marcas")) markings.add(m);
        this.teraType = new TeraType(Datos.texto(o, "teratipo", species.getPrimaryType().getName()));
        this.nickname = Datos.texto(o, "apodo", null);
    }

    public UUID getUuid() { return uuid; }

    public Species getSpecies() { return species; }

    /**
     * This always returns the species' standard form, whereas Cobblemon keeps a form on each
     * Pokémon that can differ from the standard one.
     */
    public FormData getForm() { return species.getStandardForm(); }

    public String showdownId() { return species.showdownId(); }

    public int getLevel() { return level; }

    public boolean getShiny() { return shiny; }

    public Gender getGender() { return gender; }

    public class_5250 getDisplayName(boolean showTitle) {
        return nickname != null ? class_2561.method_43470(nickname) : species.getTranslatedName();
    }

    public Ability getAbility() { return ability; }

    public Nature getNature() { return nature; }

    public Nature getMintedNature() { return mintedNature; }

    public Nature getEffectiveNature() { return mintedNature != null ? mintedNature : nature; }

    public TeraType getTeraType() { return teraType; }

    /** Copia del objeto que lleva. */
    public class_1799 heldItem() { return heldItem.method_7972(); }

    public MoveSet getMoveSet() { return moveSet; }

    public PokemonStats getIvs() { return ivs; }

    public PokemonStats getEvs() { return evs; }

    public int getFriendship() { return friendship; }

    /** Estadística calculada: base, IV, EV, nivel y naturaleza. */
    public int getStat(Stat stat) {
        int base = species.getBaseStats().getOrDefault(stat, 0);
        int iv = ivs.get(stat) == null ? 0 : ivs.get(stat);
        int ev = evs.get(stat) == null ? 0 : evs.get(stat);
        int parcial = (2 * base + iv + ev / 4) * level / 100;
        if (stat == Stats.HP) return parcial + level + 10;
        Nature n = getEffectiveNature();
        double mult = n.getIncreasedStat() == stat ? 1.1 : n.getDecreasedStat() == stat ? 0.9 : 1.0;
        return (int) ((parcial + 5) * mult);
    }

    public Iterable<ElementalType> getTypes() { return species.getTypes(); }

    public ElementalType getPrimaryType() { return species.getPrimaryType(); }

    /**
     * Only shininess gives an aspect here; Cobblemon gathers aspects from its aspect providers, so
     * its set can hold more than "shiny".
     */
    public Set<String> getAspects() { return shiny ? Set.of("shiny") : Set.of(); }

    public RenderablePokemon asRenderablePokemon() { return new RenderablePokemon(species, getAspects(), heldItem()); }

    public boolean isLegendary() { return species.getLabels().contains("legendary"); }

    public boolean isMythical() { return species.getLabels().contains("mythical"); }

    /** Seis marcas (●▲■♥★◆): 0 ninguna, 1 y 2 los dos colores. */
    public List<Integer> getMarkings() { return markings; }

    @Override
    public String toString() { return getDisplayName(false).getString() + " (" + species.getName().toLowerCase(Locale.ROOT) + ")"; }
}
