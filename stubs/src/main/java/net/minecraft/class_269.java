// Stand-in de Minecraft: class_269 (Scoreboard): objetivos por hueco, puntuaciones y equipos.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    /** Solo del stand-in: el objetivo de cada hueco, las líneas de cada objetivo y los equipos. */
    public final Map<class_8646, class_266> huecos = new EnumMap<>(class_8646.class);
    public final Map<class_266, List<class_9011>> lineas = new HashMap<>();
    public final Map<String, class_268> equipoDe = new HashMap<>();

    /** getObjectiveForSlot */
    public class_266 method_1189(class_8646 hueco) {
        return huecos.get(hueco);
    }

    /** getScoreboardEntries */
    public Collection<class_9011> method_1184(class_266 objetivo) {
        return new ArrayList<>(lineas.getOrDefault(objetivo, List.of()));
    }

    /** getScoreHolderTeam */
    public class_268 method_1164(String dueno) {
        return equipoDe.get(dueno);
    }
}
