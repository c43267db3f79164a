// Stand-in de Brigadier: CommandDispatcher. Registra árboles (fusionando raíces con el mismo nombre)
// y ejecuta una línea sin la barra: la lee nodo a nodo, sigue las redirecciones y corre el comando
// del último nodo. Los errores de lectura salen como CommandSyntaxException legibles.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final RootCommandNode<S> raiz = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> comando) {
        LiteralCommandNode<S> nodo = comando.build();
        raiz.addChild(nodo);
        return nodo;
    }

    public RootCommandNode<S> getRoot() {
        return raiz;
    }

    public int execute(String entrada, S origen) throws CommandSyntaxException {
        StringReader lector = new StringReader(entrada);
        Map<String, Object> argumentos = new HashMap<>();
        Command<S> comando = analizar(raiz, lector, origen, argumentos);
        if (comando == null)
            throw new CommandSyntaxException("Comando desconocido o incompleto", entrada, entrada.length());
        return comando.run(new CommandContext<>(origen, entrada, argumentos));
    }

    /** Lee los hijos de {@code nodo}; devuelve el comando del último nodo leído (null si está incompleto). */
    private Command<S> analizar(CommandNode<S> nodo, StringReader lector, S origen, Map<String, Object> argumentos)
            throws CommandSyntaxException {
        int inicio = lector.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> hijo : relevantes(nodo, lector)) {
            if (!hijo.canUse(origen)) continue;
            lector.setCursor(inicio);
            Map<String, Object> leidos = new HashMap<>(argumentos);
            try {
                hijo.parse(lector, leidos);
                if (lector.canRead() && lector.peek() != ' ')
                    throw new CommandSyntaxException("Argumento incorrecto", lector.getString(), lector.getCursor());
                if (lector.canRead()) {
                    lector.skip();
                    // Arguments read before a redirect stay visible to the command here; Brigadier
                    // starts a new context at the redirect.
                    Command<S> c = analizar(hijo.getRedirect() != null ? hijo.getRedirect() : hijo, lector, origen, leidos);
                    argumentos.putAll(leidos);
                    return c;
                }
            } catch (CommandSyntaxException e) {
                if (error == null || e.getCursor() >= error.getCursor()) error = e;
                continue;
            }
            argumentos.putAll(leidos);
            return hijo.getCommand();
        }
        if (error != null) throw error;
        throw new CommandSyntaxException(nodo == raiz ? "Comando desconocido" : "Argumento incorrecto o de más",
                lector.getString(), inicio);
    }

    /** Si la palabra siguiente es un literal del nodo, solo ese; si no, sus argumentos. */
    private List<CommandNode<S>> relevantes(CommandNode<S> nodo, StringReader lector) {
        String resto = lector.getRemaining();
        int espacio = resto.indexOf(' ');
        CommandNode<S> literal = nodo.getChild(espacio < 0 ? resto : resto.substring(0, espacio));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> lista = new ArrayList<>();
        for (CommandNode<S> hijo : nodo.getChildren()) if (hijo instanceof ArgumentCommandNode) lista.add(hijo);
        return lista;
    }
}
