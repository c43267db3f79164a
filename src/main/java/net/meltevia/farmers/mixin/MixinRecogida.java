package net.meltevia.farmers.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

// Avisa a Entregas de cada recogida de ítems que anuncia el servidor.
// Engancha al principio del manejo del paquete.
@Mixin(net.minecraft.class_634.class)
public abstract class MixinRecogida {

    @Inject(method = "handleTakeItemEntity", at = @At("HEAD"))
    private void meltevia$recogida(net.minecraft.class_2775 paquete, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        // Solo cuando el paquete se procesa en el hilo del juego.
        if (net.minecraft.class_310.method_1551().method_18854()) {
            // Reached only from the game thread, so Entregas is never called from the network
            // thread; the packet is still handled afterwards.
            net.meltevia.farmers.Entregas.recogido(paquete.method_11915(), paquete.method_11913());
        }
    }
}
