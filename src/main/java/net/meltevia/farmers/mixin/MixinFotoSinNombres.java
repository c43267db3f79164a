package net.meltevia.farmers.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

// En modo foto o con los nombres ocultos, no se pintan los nombres flotantes
// encima de las entidades.
//
// require = 0: si el método cambia y el inyector no aplica, el juego arranca igual
// y simplemente no se ocultan los nombres.
@Mixin(net.minecraft.class_897.class)
public abstract class MixinFotoSinNombres {

    /**
     * Cancelling at HEAD skips the whole name tag, so nothing the method would draw appears.
     */
    @Inject(method = "renderNameTag", at = @At("HEAD"), cancellable = true, require = 0)
    private void meltevia$sinNombre(net.minecraft.class_1297 entidad, net.minecraft.class_2561 nombre,
                                     net.minecraft.class_4587 pila, net.minecraft.class_4597 buffers,
                                     int luz, float parcial, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Either condition is enough: photo mode hides tags even while ocultarNombres is false.
        if (net.meltevia.chat.Fotos.modoFoto() || net.meltevia.chat.Fotos.ocultarNombres) {
            ci.cancel();
        }
    }
}
