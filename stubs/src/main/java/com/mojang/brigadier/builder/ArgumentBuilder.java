// Stand-in de Brigadier: ArgumentBuilder (then, executes, requires, redirect).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.function.Predicate;

/**
 * Supports redirect only without a modifier, with no fork, forward or then(CommandNode), all of
 * which Brigadier's builder also offers.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> hijos = new RootCommandNode<>();
    private Command<S> comando;
    private Predicate<S> requisito = s -> true;
    private CommandNode<S> destino;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argumento) {
        if (destino != null) throw new IllegalStateException("Un nodo redirigido no puede tener hijos");
        hijos.addChild(argumento.build());
        return getThis();
    }

    public T executes(Command<S> comando) {
        this.comando = comando;
        return getThis();
    }

    public T requires(Predicate<S> requisito) {
        this.requisito = requisito;
        return getThis();
    }

    public T redirect(CommandNode<S> destino) {
        if (!hijos.getChildren().isEmpty()) throw new IllegalStateException("Un nodo con hijos no puede redirigir");
        this.destino = destino;
        return getThis();
    }

    public Command<S> getCommand() {
        return comando;
    }

    public Predicate<S> getRequirement() {
        return requisito;
    }

    public CommandNode<S> getRedirect() {
        return destino;
    }

    /** Pasa los hijos acumulados al nodo construido. */
    protected <N extends CommandNode<S>> N conHijos(N nodo) {
        for (CommandNode<S> hijo : hijos.getChildren()) nodo.addChild(hijo);
        return nodo;
    }

    public abstract CommandNode<S> build();
}
