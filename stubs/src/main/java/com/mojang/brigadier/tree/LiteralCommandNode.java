// Stand-in de Brigadier: LiteralCommandNode (una palabra fija).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public final class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> comando, Predicate<S> requisito, CommandNode<S> redireccion) {
        super(comando, requisito, redireccion);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> argumentos) throws CommandSyntaxException {
        // The argument map is ignored here, while Brigadier's own parse records this node and the
        // text range it matched in the command context.
        int inicio = reader.getCursor();
        String resto = reader.getRemaining();
        if (resto.startsWith(literal) && (resto.length() == literal.length() || resto.charAt(literal.length()) == ' ')) {
            reader.setCursor(inicio + literal.length());
            return;
        }
        throw new CommandSyntaxException("Se esperaba «" + literal + "»", reader.getString(), inicio);
    }
}
