// Stand-in for Mojang Brigadier (IntegerArgumentType): an int argument with an inclusive range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String in, int[] pos) throws CommandSyntaxException {
        String text = StringArgumentType.readWord(in, pos, "integer");
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw CommandDispatcher.error("Invalid integer '" + text + "'", in, pos[0]);
        }
        // Out-of-range values give one combined between-min-and-max message here, while Brigadier
        // reports too low and too high as separate errors.
        if (value < min || value > max)
            throw CommandDispatcher.error("Integer must be between " + min + " and " + max + ", found " + value, in, pos[0]);
        return value;
    }
}
