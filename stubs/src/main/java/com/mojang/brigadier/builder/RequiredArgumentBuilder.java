// Stand-in de Brigadier: RequiredArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.ArgumentCommandNode;

/**
 * Has no suggests(), getName() or getType(), all of which Brigadier's builder has.
 */
public final class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String nombre;
    private final ArgumentType<T> tipo;

    private RequiredArgumentBuilder(String nombre, ArgumentType<T> tipo) {
        this.nombre = nombre;
        this.tipo = tipo;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String nombre, ArgumentType<T> tipo) {
        return new RequiredArgumentBuilder<>(nombre, tipo);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public ArgumentCommandNode<S, T> build() {
        return conHijos(new ArgumentCommandNode<>(nombre, tipo, getCommand(), getRequirement(), getRedirect()));
    }
}
