// Stand-in for Minecraft 1.20.1 (net.minecraft.locale.Language): en_us texts from each namespace's assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> texts = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language m_128107_() { return INSTANCE; }

    /** getOrDefault: der Text zum Schluessel, sonst der Schluessel selbst. */
    public synchronized String m_6834_(String key) {
        int dot = key.indexOf('.');
        String ns = dot < 0 ? key : key.substring(0, dot);
        // Unlike Minecraft, this stub reads a namespace's en_us file lazily, on the first lookup
        // of a key in that namespace.
        if (loaded.add(ns)) load(ns);
        return texts.getOrDefault(key, key);
    }

    private void load(String ns) {
        String path = "assets/" + ns + "/lang/en_us.json";
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                texts.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Kann " + path + " nicht lesen: " + e.getMessage(), e);
        }
    }
}
