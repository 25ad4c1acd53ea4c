// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs a command line against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    /**
     * Brigadier's own dispatcher says "Unknown command" here. This stub gives the longer message
     * the tests expect.
     */
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds the literal and adds it under the root; a literal registered twice merges its children. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    /**
     * Parses the line (words separated by single spaces) from the root and runs the command of
     * the node it ends on, returning that command's result. Nodes whose requirement rejects the
     * source are skipped as if absent. A literal matching the next word is taken before any
     * argument; otherwise each argument child is tried in order and the first whose whole
     * remaining branch parses wins, or the first error is thrown.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = walk(root, reader, arguments, source);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw UNKNOWN_COMMAND.create();
            }
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw EXPECTED_SEPARATOR.create();
            }
            reader.skip();
        }

        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && child.canUse(source) && literal.matches(reader)) {
                candidates.add(child);
                break;
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode && child.canUse(source)) {
                    candidates.add(child);
                }
            }
        }
        if (candidates.isEmpty()) {
            throw node == root ? UNKNOWN_COMMAND.create() : UNKNOWN_ARGUMENT.create();
        }

        int start = reader.getCursor();
        CommandSyntaxException firstError = null;
        // Real Brigadier parses every candidate and keeps the best parse; this stub returns the
        // first branch that parses fully.
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                Command<S> command = walk(child, reader, childArguments, source);
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        throw firstError;
    }
}
