// Stand-in de Cosmetica (mod cosmetica-core): ImageCosmetic, una capa o unos élitros (una textura,
// quizá animada).
package cc.cosmetica.core.api;

import gg.cloaks.javaclient.model.AnimatedTextureCosmetic;

public final class ImageCosmetic {
    private final String id, texture;

    private ImageCosmetic(String id, String texture) {
        this.id = id;
        this.texture = texture;
    }

    public static ImageCosmetic fromAPI(AnimatedTextureCosmetic c) {
        return new ImageCosmetic(c.getId(), c.getTexture());
    }

    public String getId() { return id; }

    public String getTexture() { return texture; }
}
