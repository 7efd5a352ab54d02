// Stand-in for Mojang Brigadier (ArgumentType): parses one argument value out of a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses the value starting at pos[0] of input and moves pos[0] to the end of what was read. */
    T parse(String input, int[] pos) throws CommandSyntaxException;
}
