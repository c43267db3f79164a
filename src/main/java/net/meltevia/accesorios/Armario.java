package net.meltevia.accesorios;

import net.meltevia.farmers.ui.Pintor;
import net.minecraft.class_332;

final class Armario {
    private Armario() {}

    /** Un regalo de 8×8 píxeles: lazo, tapa, caja y cinta. */
    static void iconoRegalo(class_332 g, int x, int y, int c) {
        // El lazo de arriba.
        Pintor.rect(g, x + 1, y + 0, 2, 1, c);
        Pintor.rect(g, x + 5, y + 0, 2, 1, c);
        // These pixels sit under the inner ends of the two loops.
        Pintor.rect(g, x + 2, y + 1, 1, 1, c);
        Pintor.rect(g, x + 5, y + 1, 1, 1, c);
        // La tapa.
        Pintor.rect(g, x + 0, y + 2, 8, 2, c);
        // La caja, con el hueco de la cinta por dentro.
        Pintor.rect(g, x + 1, y + 4, 1, 4, c);
        // The box is only outlined by its sides and bottom. Its inside stays empty except where
        // the ribbon crosses.
        Pintor.rect(g, x + 6, y + 4, 1, 4, c);
        Pintor.rect(g, x + 1, y + 7, 6, 1, c);
        // La cinta, cruzando.
        Pintor.rect(g, x + 3, y + 2, 2, 6, c);
    }
}
