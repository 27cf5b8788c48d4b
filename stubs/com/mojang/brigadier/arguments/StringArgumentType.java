// Stand-in for Brigadier's StringArgumentType (single words).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {

    /**
     * Accepts any text, unlike Brigadier's unquoted-only word().
     */
    public static ArgumentType<String> word() { return word -> word; }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
