// Stand-in del cliente de la API de Cosmetica (gg.cloaks.javaclient, dentro de cosmetica-core):
// Accessory, los datos de un accesorio tal como los da la API: textura, modelo y parte del cuerpo.
package gg.cloaks.javaclient.model;

public class Accessory extends AnimatedTextureCosmetic {
    private String model;
    private Boolean usesUvRotations;
    private AttachmentEnum attachment;

    public Accessory() {}

    public void setModel(String model) { this.model = model; }
    public void setUsesUvRotations(Boolean usesUvRotations) { this.usesUvRotations = usesUvRotations; }
    public void setAttachment(AttachmentEnum attachment) { this.attachment = attachment; }

    public String getModel() { return model; }
    public AttachmentEnum getAttachment() { return attachment; }

    public enum AttachmentEnum {
        HEAD("head"), BODY("body"), RIGHT_ARM("right_arm"), LEFT_ARM("left_arm"), RIGHT_LEG("right_leg"), LEFT_LEG("left_leg");

        private final String value;

        AttachmentEnum(String value) { this.value = value; }

        public String getValue() { return value; }

        public static AttachmentEnum fromValue(String value) {
            for (AttachmentEnum a : values()) if (a.value.equals(value)) return a;
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }
}
