// Stand-in de Brigadier: StringArgumentType (una palabra o el resto de la línea).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean resto;

    private StringArgumentType(boolean resto) {
        this.resto = resto;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (resto) {
            String texto = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return texto;
        }
        String palabra = reader.readUnquotedString();
        // Unlike Brigadier, whose word argument returns an empty string here, this stub throws
        // when no unquoted characters are read.
        if (palabra.isEmpty()) throw new CommandSyntaxException("Se esperaba una palabra", reader.getString(),
                reader.getCursor());
        return palabra;
    }
}
