// Stand-in del cliente de la API de Cosmetica (gg.cloaks.javaclient, dentro de cosmetica-core):
// AnimatedTextureCosmetic, los datos de una capa o de unos élitros tal como los da la API.
package gg.cloaks.javaclient.model;

import java.math.BigDecimal;

public class AnimatedTextureCosmetic {
    private String id, name, texture;
    private Integer flags;
    private BigDecimal frames, ticksPerFrame;

    public AnimatedTextureCosmetic() {}

    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setTexture(String texture) { this.texture = texture; }
    public void setFlags(Integer flags) { this.flags = flags; }
    public void setFrames(BigDecimal frames) { this.frames = frames; }
    public void setTicksPerFrame(BigDecimal ticksPerFrame) { this.ticksPerFrame = ticksPerFrame; }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getTexture() { return texture; }
    public BigDecimal getFrames() { return frames; }
    public BigDecimal getTicksPerFrame() { return ticksPerFrame; }
}
