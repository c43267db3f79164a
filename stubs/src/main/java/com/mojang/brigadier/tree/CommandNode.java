// Stand-in de Brigadier: CommandNode (nodo del árbol de comandos: hijos, comando, requisito, redirección).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> hijos = new LinkedHashMap<>();
    private Command<S> comando;
    private final Predicate<S> requisito;
    private final CommandNode<S> redireccion;

    protected CommandNode(Command<S> comando, Predicate<S> requisito, CommandNode<S> redireccion) {
        this.comando = comando;
        this.requisito = requisito;
        this.redireccion = redireccion;
    }

    public abstract String getName();

    /** Lee este nodo de la línea y guarda su valor en {@code argumentos}; falla si no encaja. */
    public abstract void parse(StringReader reader, Map<String, Object> argumentos) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return comando;
    }

    public Predicate<S> getRequirement() {
        return requisito;
    }

    public boolean canUse(S origen) {
        return requisito.test(origen);
    }

    public CommandNode<S> getRedirect() {
        return redireccion;
    }

    public Collection<CommandNode<S>> getChildren() {
        return hijos.values();
    }

    public CommandNode<S> getChild(String nombre) {
        return hijos.get(nombre);
    }

    /** Como en Brigadier: un hijo con el mismo nombre se fusiona (su comando y sus hijos pasan al que ya había). */
    public void addChild(CommandNode<S> nodo) {
        CommandNode<S> ya = hijos.get(nodo.getName());
        if (ya == null) {
            hijos.put(nodo.getName(), nodo);
            return;
        }
        if (nodo.getCommand() != null) ya.comando = nodo.getCommand();
        for (CommandNode<S> nieto : nodo.getChildren()) ya.addChild(nieto);
    }
}
