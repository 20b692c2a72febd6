// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs typed lines: words separated by single spaces are matched
 * from the root down (a literal that matches the next word wins over arguments; nodes whose
 * requirement fails for the source are skipped), then the last node's command runs.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds the literal's tree under the root (merging into a node of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** The node at the end of the path of names from the root, or null. */
    public CommandNode<S> findNode(Collection<String> path) {
        CommandNode<S> node = root;
        for (String name : path) {
            node = node.getChild(name);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> last = match(root, input, source, arguments, failure);
        if (last == null) {
            throw failure.exception(input.getString());
        }
        Command<S> command = last.getCommand();
        return command.run(new CommandContext<>(source, input.getString(), arguments));
    }

    /** The node whose command the rest of the line reaches, or null (the failure keeps why). */
    private CommandNode<S> match(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            Failure failure) {
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return node;
            }
            failure.note(reader.getCursor(), "Unknown or incomplete command", false);
            return null;
        }
        int start = reader.getCursor();
        // This stub takes the first child, in insertion order, whose branch ends on a command.
        // Brigadier parses every relevant child and keeps the best parse, preferring one that used
        // up the line without errors.
        for (CommandNode<S> child : relevant(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, source, childArguments);
                if (reader.canRead()) {
                    if (reader.peek() != ' ') {
                        throw reader.error("Expected whitespace to end one argument, but found trailing data");
                    }
                    reader.skip();
                }
            } catch (CommandSyntaxException e) {
                failure.note(e.getCursor(), e.getRawMessage(), true);
                reader.setCursor(start);
                continue;
            }
            CommandNode<S> found = match(child, reader, source, childArguments, failure);
            if (found != null) {
                arguments.clear();
                arguments.putAll(childArguments);
                return found;
            }
            reader.setCursor(start);
        }
        failure.note(start, node == root ? "Unknown command" : "Incorrect argument for command", false);
        return null;
    }

    /** The literal child named by the next word if there is one, else the argument children. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode<S>) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S>)) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    /** The failure reached furthest along the line; a specific message beats a general one there. */
    private static final class Failure {
        private int cursor = -1;
        private String message = "Unknown command";
        private boolean specific;

        void note(int at, String why, boolean isSpecific) {
            if (at > cursor || at == cursor && isSpecific && !specific) {
                cursor = at;
                message = why;
                specific = isSpecific;
            }
        }

        CommandSyntaxException exception(String input) {
            return new CommandSyntaxException(message, input, Math.max(cursor, 0));
        }
    }
}
