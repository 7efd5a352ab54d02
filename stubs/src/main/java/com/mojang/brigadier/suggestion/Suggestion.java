// Stand-in for Mojang Brigadier (Suggestion): one suggested text.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) { this.text = text; }
}
