// Stand-in de Brigadier: LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

/**
 * Has no getLiteral(), redirect modifier or fork flag, unlike Brigadier.
 */
public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String nombre) {
        return new LiteralArgumentBuilder<>(nombre);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public LiteralCommandNode<S> build() {
        return conHijos(new LiteralCommandNode<>(literal, getCommand(), getRequirement(), getRedirect()));
    }
}
