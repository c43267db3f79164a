// Stand-in de Brigadier: CommandContext (origen del comando y argumentos ya leídos).
package com.mojang.brigadier.context;

import java.util.Map;

/**
 * Holds plain values rather than Brigadier's ParsedArgument with ranges, and has no nodes or child
 * context.
 */
public final class CommandContext<S> {
    private final S origen;
    private final String entrada;
    private final Map<String, Object> argumentos;

    public CommandContext(S origen, String entrada, Map<String, Object> argumentos) {
        this.origen = origen;
        this.entrada = entrada;
        this.argumentos = Map.copyOf(argumentos);
    }

    public S getSource() {
        return origen;
    }

    public String getInput() {
        return entrada;
    }

    public <V> V getArgument(String nombre, Class<V> clase) {
        Object valor = argumentos.get(nombre);
        if (valor == null) throw new IllegalArgumentException("No existe el argumento '" + nombre + "'");
        if (!clase.isInstance(valor))
            throw new IllegalArgumentException("El argumento '" + nombre + "' es " + valor.getClass().getSimpleName()
                    + ", no " + clase.getSimpleName());
        return clase.cast(valor);
    }
}
