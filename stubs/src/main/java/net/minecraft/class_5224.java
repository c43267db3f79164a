// Stand-in de Minecraft: class_5224 (CharacterVisitor).
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int indice, class_2583 estilo, int codigo);
}
