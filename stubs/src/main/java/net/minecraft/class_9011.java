// Stand-in de Minecraft: class_9011 (ScoreboardEntry): dueño, valor y nombre mostrado (o null).
package net.minecraft;

public record class_9011(String comp_2127, int comp_2128, class_2561 comp_2129) {
}
