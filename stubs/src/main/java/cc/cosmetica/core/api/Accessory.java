// Stand-in de Cosmetica (mod cosmetica-core): Accessory, un accesorio listo para ponerse: sus datos
// de la API, su modelo y su desplazamiento.
package cc.cosmetica.core.api;

import java.math.BigDecimal;
import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import gg.cloaks.javaclient.model.OutfitAccessory;
import net.minecraft.class_243;

public final class Accessory {
    private final gg.cloaks.javaclient.model.Accessory json;
    private final GameProfile creator;
    private final CosmeticaModel model;
    private final class_243 offset;

    /**
     * The flags and mirrored arguments are accepted but never stored, so nothing in this stub can
     * read them back.
     */
    public Accessory(gg.cloaks.javaclient.model.Accessory json, GameProfile creator, OptionalInt flags, boolean mirrored,
                     CosmeticaModel model, class_243 offset) {
        this.json = json;
        this.creator = creator;
        this.model = model;
        this.offset = offset;
    }

    /** El modelo se baja de la dirección que traen los datos, en segundo plano. */
    public static Accessory fromOutfitAccessory(OutfitAccessory outfit) {
        gg.cloaks.javaclient.model.Accessory a = outfit.getAccessory();
        String url = a.getModel();
        CosmeticaModel model = CosmeticaModel.getOrCreateModel(a.getId(), "accessories",
                CosmeticaModel.textureId(a.getTexture()), () -> URI.create(url).toURL().openStream(),
                a.getTexture(), a.getTicksPerFrame().intValue(), a.getFrames().intValue());
        List<BigDecimal> d = outfit.getOffset();
        return new Accessory(a, null, OptionalInt.empty(), Boolean.TRUE.equals(outfit.getMirrored()), model,
                new class_243(eje(d, 0), eje(d, 1), eje(d, 2)));
    }

    private static double eje(List<BigDecimal> d, int i) {
        return d != null && i < d.size() ? d.get(i).doubleValue() : 0;
    }

    public CosmeticaModel getModel() { return model; }

    public gg.cloaks.javaclient.model.Accessory getJsonObject() { return json; }

    /**
     * Accessories built by fromOutfitAccessory always pass a null creator, so getCreator is always
     * empty for them.
     */
    public Optional<GameProfile> getCreator() { return Optional.ofNullable(creator); }

    public class_243 getOffset() { return offset; }
}
