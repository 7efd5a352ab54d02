// Stand-in for Mojang Brigadier (CommandDispatcher): registers command trees, parses a line and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);
    private int failPos;
    private CommandSyntaxException failure;

    /** Adds the tree under the root; a root literal registered again merges into the existing one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses input (no leading slash) for source and runs the command of the node the whole line leads to. */
    public synchronized int execute(String input, S source) throws CommandSyntaxException {
        failPos = -1;
        CommandContext<S> ctx = parse(root, input, 0, source, new HashMap<>());
        if (ctx == null) throw failure;
        return ctx.getCommand().run(ctx);
    }

    public static CommandSyntaxException error(String message, String input, int pos) {
        return new CommandSyntaxException(message + ": " + input.substring(0, Math.min(pos, input.length())) + "<--[HERE]");
    }

    private void fail(int pos, CommandSyntaxException e) {
        if (pos > failPos) { failPos = pos; failure = e; }
    }

    // pos is the end of node's text; children start after one space (the root's at 0). Literals are tried first.
    private CommandContext<S> parse(CommandNode<S> node, String in, int pos, S src, Map<String, Object> args) {
        if (pos >= in.length() && node != root) {
            if (node.getCommand() != null) return new CommandContext<>(src, args, node.getCommand());
            fail(pos, error("Unknown or incomplete command", in, pos));
            return null;
        }
        int start = node == root ? pos : pos + 1;
        for (int pass = 0; pass < 2; pass++) for (CommandNode<S> c : node.getChildren()) {
            if ((c instanceof LiteralCommandNode) != (pass == 0) || !c.canUse(src)) continue;
            CommandContext<S> found = null;
            if (c instanceof ArgumentCommandNode<S, ?> a) {
                int[] cur = {start};
                try {
                    Object value = a.getType().parse(in, cur);
                    if (cur[0] < in.length() && in.charAt(cur[0]) != ' ') throw error("Invalid argument", in, cur[0] + 1);
                    Map<String, Object> more = new HashMap<>(args);
                    more.put(a.getName(), value);
                    found = parse(a, in, cur[0], src, more);
                } catch (CommandSyntaxException e) {
                    fail(cur[0], e);
                }
            } else {
                int end = start + c.getName().length();
                if (in.startsWith(c.getName(), start) && (end == in.length() || in.charAt(end) == ' '))
                    found = parse(c, in, end, src, args);
            }
            if (found != null) return found;
        }
        int tokenEnd = in.indexOf(' ', start);
        fail(start, error("Unknown or incomplete command", in, tokenEnd < 0 ? in.length() : tokenEnd));
        return null;
    }
}
