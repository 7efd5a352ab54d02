// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Style): only the italic flag the mod sets.
package net.minecraft.network.chat;

public class Style {
    public static final Style f_131099_ = new Style(null);

    private final Boolean italic;

    private Style(Boolean italic) { this.italic = italic; }

    public Style m_131155_(Boolean italic) { return new Style(italic); }

    public Boolean m_131161_() { return italic; }
}
