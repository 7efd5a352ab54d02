// Stand-in for Mojang Brigadier (StringArgumentType): word, quotable string or greedy rest-of-line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final int kind; // 0 word, 1 quotable, 2 greedy

    private StringArgumentType(int kind) { this.kind = kind; }

    public static StringArgumentType word() { return new StringArgumentType(0); }
    public static StringArgumentType string() { return new StringArgumentType(1); }
    public static StringArgumentType greedyString() { return new StringArgumentType(2); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Reads one token of [0-9A-Za-z_-.+]. */
    static String readWord(String in, int[] pos, String what) throws CommandSyntaxException {
        int start = pos[0];
        while (pos[0] < in.length() && (Character.isLetterOrDigit(in.charAt(pos[0])) && in.charAt(pos[0]) < 128
                || "_-.+".indexOf(in.charAt(pos[0])) >= 0)) pos[0]++;
        if (pos[0] == start) throw CommandDispatcher.error("Expected " + what, in, start + 1);
        return in.substring(start, pos[0]);
    }

    @Override
    public String parse(String in, int[] pos) throws CommandSyntaxException {
        int start = pos[0];
        if (kind == 2) {
            pos[0] = in.length();
            return in.substring(start);
        }
        if (kind == 0 || start >= in.length() || in.charAt(start) != '"') return readWord(in, pos, "string");
        StringBuilder sb = new StringBuilder();
        for (int i = start + 1; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '"') { pos[0] = i + 1; return sb.toString(); }
            sb.append(c == '\\' && i + 1 < in.length() ? in.charAt(++i) : c);
        }
        throw CommandDispatcher.error("Unclosed quoted string", in, in.length());
    }
}
