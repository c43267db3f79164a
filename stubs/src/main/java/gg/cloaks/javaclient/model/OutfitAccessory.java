// Stand-in del cliente de la API de Cosmetica (gg.cloaks.javaclient, dentro de cosmetica-core):
// OutfitAccessory, un accesorio tal como se lleva: el accesorio, su desplazamiento y si va al revés.
package gg.cloaks.javaclient.model;

import java.math.BigDecimal;
import java.util.List;

public class OutfitAccessory {
    private Accessory accessory;
    private String uuid;
    private Integer flags;
    private Boolean mirrored;
    private List<BigDecimal> offset;

    public OutfitAccessory() {}

    public void setAccessory(Accessory accessory) { this.accessory = accessory; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setFlags(Integer flags) { this.flags = flags; }
    public void setMirrored(Boolean mirrored) { this.mirrored = mirrored; }
    public void setOffset(List<BigDecimal> offset) { this.offset = offset; }

    public Accessory getAccessory() { return accessory; }
    public Boolean getMirrored() { return mirrored; }
    public List<BigDecimal> getOffset() { return offset; }
}
