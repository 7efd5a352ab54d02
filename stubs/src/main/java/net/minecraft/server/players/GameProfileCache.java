// Stand-in for Minecraft 1.20.1 (net.minecraft.server.players.GameProfileCache): names and ids of players seen, kept in usercache.txt.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();
    private final File file;

    public GameProfileCache(File file) {
        this.file = file;
        try {
            if (file.exists()) for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] p = line.split(" ");
                if (p.length == 2) m_10991_(new GameProfile(UUID.fromString(p[0]), p[1]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** add */
    public void m_10991_(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** get */
    public Optional<GameProfile> m_10996_(String name) {
        // Only cached names are found; Minecraft also asks the profile service online.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    /** save */
    public void m_11006_() {
        StringBuilder sb = new StringBuilder();
        // Writes plain id-and-name lines, not the JSON that Minecraft keeps in usercache.json.
        for (GameProfile p : byName.values()) sb.append(p.getId()).append(' ').append(p.getName()).append('\n');
        try {
            Files.writeString(file.toPath(), sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
