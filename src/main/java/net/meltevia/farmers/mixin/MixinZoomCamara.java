package net.meltevia.farmers.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

// Zoom de la cámara de fotos (PantallaCamara): estrecha el campo de visión según
// el zoom pedido.
//
// require = 0: si cambia la firma, el juego arranca sin zoom en vez de romperse.
@Mixin(net.minecraft.class_757.class)
public abstract class MixinZoomCamara {

    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true, require = 0)
    private void meltevia$zoom(net.minecraft.class_4184 camara, float parcial, boolean conAjuste,
                                org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Double> cir) {
        double zoom = net.meltevia.chat.screen.PantallaCamara.zoom();
        // The 1.001 margin treats zoom 1 or barely above as no zoom, so the FOV is returned
        // untouched.
        if (!(conAjuste && zoom > 1.001)) return;    // solo el FOV de los ajustes y con zoom real
        // Campo = 2·atan(tan(fov/2)/zoom): zoom>1 estrecha el campo (ve más cerca).
        double mitad = Math.toRadians(cir.getReturnValue() / 2.0);
        // Example: 70° with zoom 2 gives 2·atan(tan 35° / 2) ≈ 38.6°.
        cir.setReturnValue(Math.toDegrees(2.0 * Math.atan(Math.tan(mitad) / zoom)));
    }
}
