package com.lanvefen;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.lanvefen.data.NationSavedData;

import consolehost.ConsoleHost;
import net.minecraft.server.level.ServerPlayer;

/** Startet die Mod im Konsolen-Host ueber einer frischen Welt und sammelt, was ausgegeben wird. */
public class Host implements AutoCloseable {
    public final List<String> out = new ArrayList<>();
    public final File world;
    public ConsoleHost host;

    public Host() throws Exception { this(Files.createTempDirectory("lanvefen").toFile(), false); }

    public Host(File world, boolean bluemap) throws Exception {
        this.world = world;
        this.host = new ConsoleHost(LanveFen.class.getName(), world, bluemap, out::add);
    }

    /** Fuehrt Zeilen aus und gibt zurueck, was sie ausgegeben haben. */
    public String run(String... lines) {
        int from = out.size();
        for (String l : lines) host.handle(l);
        return String.join("\n", out.subList(from, out.size()));
    }

    public NationSavedData data() { return NationSavedData.get(host.server); }

    public ServerPlayer player(String name) { return host.server.m_6846_().m_11255_(name); }

    /** Neustart ueber derselben Welt. */
    public Host restart() throws Exception {
        host.stop();
        return new Host(world, false);
    }

    @Override public void close() { host.stop(); }
}
