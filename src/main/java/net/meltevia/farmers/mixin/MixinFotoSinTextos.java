package net.meltevia.farmers.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

// Modo foto: no se dibujan las entidades de texto flotante.
// El resto de entidades se siguen dibujando.
@Mixin(net.minecraft.class_898.class)
public abstract class MixinFotoSinTextos {

    // require = 0: si cambia la firma, el juego arranca igual.
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, require = 0)
    private void meltevia$sinTexto(net.minecraft.class_1297 entidad, net.minecraft.class_4604 frustum,
                                    double x, double y, double z,
                                    org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Boolean> cir) {
        // Only this entity is skipped for the frame; other entities keep the game's own answer,
        // and leaving photo mode shows these again.
        if (entidad instanceof net.minecraft.class_8113.class_8123 && net.meltevia.chat.Fotos.modoFoto()) {
            cir.setReturnValue(false);
        }
    }
}
