// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.MutableComponent): a text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    final String text;
    final String key;
    final Object[] args;
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public Style m_7383_() { return style; }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        this.style = op.apply(style);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        return c;
    }

    @Override
    public String getString() {
        if (key == null) return text;
        String format = Language.m_128107_().m_6834_(key);
        StringBuilder out = new StringBuilder();
        int next = 0, i = 0;
        // Only %s and %% are expanded; positional forms such as %1$s stay as written, unlike
        // Minecraft.
        while (i < format.length()) {
            if (format.startsWith("%s", i) && next < args.length) {
                Object a = args[next++];
                out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
                i += 2;
            } else if (format.startsWith("%%", i)) {
                out.append('%');
                i += 2;
            } else {
                out.append(format.charAt(i++));
            }
        }
        return out.toString();
    }
}
