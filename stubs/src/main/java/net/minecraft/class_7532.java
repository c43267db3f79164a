// Stand-in de Minecraft: class_7532 (PlayerSkinDrawer): la cara se apunta como textura dibujada.
package net.minecraft;

public class class_7532 {
    /** draw(context, skinTextures, x, y, size) */
    public static void method_52722(class_332 g, class_8685 piel, int x, int y, int lado) {
        g.method_25293(piel.comp_1626(), x, y, lado, lado, 8, 8, 8, 8, 64, 64);
    }
}
