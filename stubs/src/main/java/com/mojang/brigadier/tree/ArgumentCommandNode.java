// Stand-in de Brigadier: ArgumentCommandNode (argumento con nombre y tipo).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public final class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String nombre;
    private final ArgumentType<T> tipo;

    public ArgumentCommandNode(String nombre, ArgumentType<T> tipo, Command<S> comando, Predicate<S> requisito,
                               CommandNode<S> redireccion) {
        super(comando, requisito, redireccion);
        this.nombre = nombre;
        this.tipo = tipo;
    }

    public ArgumentType<T> getType() {
        return tipo;
    }

    @Override
    public String getName() {
        return nombre;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> argumentos) throws CommandSyntaxException {
        // Stores the bare value under the node's name, while Brigadier records a ParsedArgument
        // with its text range in a CommandContextBuilder.
        argumentos.put(nombre, tipo.parse(reader));
    }
}
