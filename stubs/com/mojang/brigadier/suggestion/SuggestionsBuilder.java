// Stand-in for Brigadier's SuggestionsBuilder: gathers the completions of the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {

    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder suggest(String text) {
        // Keeps every text; Brigadier skips one equal to the typed input.
        result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
