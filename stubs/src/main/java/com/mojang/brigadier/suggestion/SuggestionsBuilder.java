// Stand-in for Mojang Brigadier (SuggestionsBuilder): collects suggestion texts.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Holds no input text or start offset, unlike Brigadier's SuggestionsBuilder, which is created
 * from both and gives each suggestion the range of input it replaces.
 */
public class SuggestionsBuilder {
    private final List<Suggestion> list = new ArrayList<>();

    public SuggestionsBuilder suggest(String text) {
        list.add(new Suggestion(text));
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(list));
    }
}
