// Stand-in de Minecraft: class_9301 (WritableBookContentComponent): las páginas de un libro y pluma.
package net.minecraft;

import java.util.List;

public record class_9301(List<class_9262<String>> comp_2422) {
}
