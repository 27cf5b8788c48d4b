// Stand-in for Brigadier's ArgumentCommandNode: parses a word with its type.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {

    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, SuggestionProvider<S> customSuggestions,
                               Predicate<S> requirement, Command<S> command) {
        super(name, requirement, command);
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public ArgumentType<T> getType() { return type; }

    /**
     * Returns the custom provider, null when none was set; Brigadier names this
     * getCustomSuggestions().
     */
    public SuggestionProvider<S> getSuggestions() { return customSuggestions; }
}
