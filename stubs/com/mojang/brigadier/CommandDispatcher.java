// Stand-in for Brigadier's CommandDispatcher: walks a command line through the node tree and runs it.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the words of {@code input} from the root and runs the command they lead to. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Words are split on single spaces only, so an argument never spans spaces and a quoted
        // string is not read as one word, unlike Brigadier's StringReader parsing.
        CommandNode<S> node = walk(input.split(" "), source, arguments);
        if (node == root || node.getCommand() == null) throw unknown();
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions of the last, partial word of {@code input}. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes the raw text and returns plain strings, where Brigadier's getCompletionSuggestions
        // takes a ParseResults and returns a CompletableFuture of Suggestions.
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(Arrays.copyOf(words, words.length - 1), source, arguments);
        String partial = words[words.length - 1];
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                // An argument with no suggestion provider of its own offers nothing here;
                // Brigadier falls back to its argument type's suggestions.
                if (argument.getSuggestions() == null) continue;
                result.addAll(argument.getSuggestions().getSuggestions(new CommandContext<>(source, arguments),
                        new SuggestionsBuilder()).join().getList());
            } else {
                result.add(child.getName());
            }
        }
        result.removeIf(s -> !s.toLowerCase().startsWith(partial.toLowerCase()));
        return result;
    }

    private CommandNode<S> walk(String[] words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (String word : words) {
            if (!word.isEmpty()) node = next(node, word, source, arguments);
        }
        return node;
    }

    // A literal child of that name wins; else the first argument child whose type parses the word
    private CommandNode<S> next(CommandNode<S> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) return child;
        }
        CommandSyntaxException error = unknown();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            try {
                arguments.put(argument.getName(), argument.getType().parse(word));
                return argument;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        throw error;
    }

    private static CommandSyntaxException unknown() {
        return new CommandSyntaxException("Unknown or incomplete command");
    }
}
