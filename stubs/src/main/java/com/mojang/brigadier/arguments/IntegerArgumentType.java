// Stand-in de Brigadier: IntegerArgumentType (entero con límites).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Has no bound-less integer() and no getMinimum() or getMaximum(), all of which Brigadier's class
 * provides.
 */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimo;
    private final int maximo;

    private IntegerArgumentType(int minimo, int maximo) {
        this.minimo = minimo;
        this.maximo = maximo;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int inicio = reader.getCursor();
        int n = reader.readInt();
        if (n < minimo || n > maximo) {
            reader.setCursor(inicio);
            throw new CommandSyntaxException("El número entero no debe ser " + (n < minimo
                    ? "menor que " + minimo : "mayor que " + maximo) + ", se encontró " + n,
                    reader.getString(), inicio);
        }
        return n;
    }
}
