// Stand-in for Mojang Brigadier (StringArgumentType): a single-word string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() { }

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Reads one token of [0-9A-Za-z_-.+]. */
    static String readWord(String in, int[] pos, String what) throws CommandSyntaxException {
        int start = pos[0];
        while (pos[0] < in.length() && (Character.isLetterOrDigit(in.charAt(pos[0])) && in.charAt(pos[0]) < 128
                || "_-.+".indexOf(in.charAt(pos[0])) >= 0)) pos[0]++;
        // An empty token throws here. Brigadier's word() reads an empty unquoted string without
        // error.
        if (pos[0] == start) throw CommandDispatcher.error("Expected " + what, in, start + 1);
        return in.substring(start, pos[0]);
    }

    @Override
    public String parse(String in, int[] pos) throws CommandSyntaxException {
        return readWord(in, pos, "string");
    }
}
