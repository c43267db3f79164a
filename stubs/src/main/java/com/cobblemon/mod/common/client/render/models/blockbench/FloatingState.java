// Stand-in de Cobblemon: client.render.models.blockbench.FloatingState, el estado de animación de un modelo
// dibujado fuera del mundo. Sin dibujo, no guarda nada.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState {
}
