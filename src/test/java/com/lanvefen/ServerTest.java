/*
 * Tests the whole mod end to end inside a Host: startup registration, the full save and load round
 * trip, a config file read at startup, manual backups, BlueMap markers and the client-side menu
 * screen. Host.run takes script lines of the form "<player> <command>" or bare console commands,
 * and it returns output tagged by recipient, such as "[Anna]", "[all]" or "[console]". The has
 * helper asserts that expected lines appear, and id rebuilds a player's UUID from the player name
 * so that data can be looked up after a restart.
 */
package com.lanvefen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.lanvefen.config.LanveFenConfig;
import com.lanvefen.data.*;
import com.lanvefen.gui.LanveFenScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

class ServerTest {

    /**
     * Builds a name-based (MD5, version 3) UUID from "OfflinePlayer:" plus the name, so the same
     * name always yields the same id; the lookups after restart depend on it matching the ids that
     * joined players have.
     */
    static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static void has(String out, String... lines) {
        // Each expected line is matched as a substring, and a failure shows the missing line
        // followed by the full output.
        for (String l : lines) assertTrue(out.contains(l), l + "\n--- in ---\n" + out);
    }

    // job 1
    @Test
    void modStartRegistersMenuConfigHandlersCommandsAndBackup() throws Exception {
        try (Host h = new Host()) {
            // A single script reaches every subsystem, and the has check below expects one answer
            // from each of them.
            String out = h.run("join Anna", "join Bob", "Bob chat !hallo", "Anna /nation create Alpha",
                    "Bob /nation create Beta", "Anna /claim", "Bob break 1 64 1", "Anna attack Bob",
                    "Anna /war status", "Anna /diplomacy status", "Anna /village list", "Anna /rebellion info",
                    "/lanvefen backups", "Anna /map");
            // Passes only if LanveFenConfig.SERVER_SPEC was registered with the mod loading
            // context during startup.
            assertTrue(ModLoadingContext.get().getConfigs().stream().anyMatch(c -> c.getSpec() == LanveFenConfig.SERVER_SPEC));
            // The BlueMap notice is checked in h.out rather than in the script output.
            has(String.join("\n", h.out), "[INFO] [LanveFen] BlueMap nicht gefunden - deaktiviert.");
            // Block 1,64,1 lies in chunk 0,0, which Anna has just claimed for Alpha, and Bob's
            // break there is cancelled. "_startup.dat" shows a backup written at startup, and
            // "[Anna menu] " shows the menu opened for /map.
            has(out, "[Bob] Du bist in keiner Nation. Nationschat nicht verfuegbar.",
                    "[all] [LanveFen] Anna hat die Nation Alpha gegründet!", "[Anna] 1 Chunk(s) beansprucht!",
                    "[Bob break] cancelled", "[Anna attack] cancelled",
                    "[Anna] Keine aktiven Kriege.", "[Anna] === Diplomatischer Status: Alpha ===",
                    "[Anna] Deine Nation hat noch keine Doerfer.", "[Anna] Uprise deiner Nation Alpha: 0%",
                    "[console] [LanveFen] Backups:", "_startup.dat", "[Anna menu] ");
        }
    }

    // job 2; rule: saved data — a full m_7176_ then load round trip keeps every field the mod saves
    @Test
    void restartKeepsEverythingTheModSaves() throws Exception {
        // No try-with-resources is used because restart replaces h; the finally block closes
        // whichever Host is current.
        Host h = new Host();
        try {
            // A one-second capture time lets Anna, standing in Burg's chunk at x=-20 (chunk -2),
            // conquer it during "tick 60".
            LanveFenConfig.CAPTURE_SECONDS_MAIN_CLAIM.set(1.0);
            h.run("join Anna", "join Bob", "join Carl", "join Dora", "join Eve", "join Fritz",
                    "Anna /nation create Alpha", "Carl /nation create Gamma", "Dora /nation create Delta",
                    "Anna /nation invite Bob", "Bob /nation join Alpha", "Anna /nation invite Eve", "Eve /nation join Alpha",
                    "/lanvefen nationmanage Alpha Eve coleader", "Anna /claim",
                    "Anna /diplomacy ally Delta", "Dora /diplomacy accept Alpha",
                    "Anna tp 20 64 5", "Anna /village create Dorf", "Anna /village promote Dorf", "Bob /village join Dorf",
                    "Anna tp 40 64 5", "Anna /claim request village Dorf",
                    "Fritz tp 200 64 200", "Fritz /village create Hof",
                    // neue Rolle zivil + Offizier fuer Bob (Feld 12); NAP Alpha->Delta angenommen, Delta->Gamma offen
                    "Anna /nation gui", "Anna click 37", "Anna click 8",
                    "Anna /nation gui", "Anna click 13", "Anna click 12", "Anna click 15 1", "Anna click 11",
                    "Anna /nation gui", "Anna click 31", "Anna click 10", "Anna click 13", "Anna close",
                    "Dora /nation gui", "Dora click 31", "Dora click 10", "Dora click 13", "Dora click 49",
                    "Dora click 11", "Dora click 13", "Dora close",
                    "Bob kill Eve", "Bob /rebellion create Freiheit", "Bob /rebellion invite Eve",
                    "Anna /rebellion villagejoin Freiheit", "Bob /rebellion start",
                    "Carl tp -20 64 5", "Carl /village create Burg", "Carl tp -60 64 5", "Carl /claim radius 1",
                    "Anna /war declare Gamma", "Anna /war peace Gamma", "Anna tp -20 64 5", "tick 60",
                    "Dora /war declare Gamma", "Dora /war peace Gamma", "Carl /war peace Delta");
            // The whole state is serialised into an empty CompoundTag through m_7176_, and its
            // string form serves as the snapshot.
            String before = h.data().m_7176_(new CompoundTag()).toString();
            // From here on, h is the restarted Host on the same world folder.
            h = h.restart();
            assertTrue(new File(h.world, "data/lanvefen_nations.dat").isFile());
            NationSavedData d = h.data();
            // Equal strings mean that saving, loading and saving again lost or changed nothing.
            assertEquals(before, d.m_7176_(new CompoundTag()).toString());

            Nation a = d.getNationByName("Alpha");
            UUID bob = id("Bob");
            // The uprise of 5.0 comes from Bob killing Eve inside Alpha, and the NAP request from
            // Delta to Gamma is still open.
            assertTrue(a == d.getPlayerNation(bob) && a.isCoLeader(id("Eve")) && a.getUprise() == 5.0
                    && a.getAllies().contains("delta") && a.hasNap("delta") && d.hasIncomingNapRequest("delta", "gamma"));
            assertEquals("Neue Rolle", a.getRole(a.getCivilRoleId(bob)).getDisplayName());
            assertEquals("preset_officer", a.getMilitaryRoleId(bob));
            assertEquals("dorf", a.getHomeVillage(bob));
            assertEquals(VillageTier.VILLAGE, d.getVillage("dorf").getTier());
            // Chunk 0,0 comes from Anna's /claim and chunk -2,0 from conquering Burg. Carl's
            // radius-1 claim at x=-60 (chunk -4) covers x -5..-3 and z -1..1, so -5,-1 is one of
            // its corners.
            assertTrue(a == d.getChunkOwner(0, 0) && a == d.getChunkOwner(-2, 0) && d.getChunkOwner(-5, -1) != null);
            War war = d.getWar("alpha", "gamma");
            assertTrue(war.getConqueredVillages().contains("burg") && "alpha".equals(war.getPeaceRequesterId()));
            Rebellion r = d.getRebellionByName("Freiheit");
            assertTrue(r.isStarted() && r.isMember(id("Anna")) && r.getPendingInvites().contains(id("Eve"))
                    && r.getJoinedVillages().contains("dorf"));
            ClaimRequest req = d.getClaimRequestsOf(id("Anna")).get(0);
            // The request was made at x=40, which is chunk 2.
            assertTrue(req.chunkX == 2 && "dorf".equals(req.villageId));
            assertEquals("Hof", d.getPlayerStandaloneVillage(id("Fritz")).getName());
            // Delta's declaration and peace with Gamma leave the pair on cooldown, and the history
            // must hold exactly one war.
            assertTrue(d.isWarOnCooldown("delta", "gamma") && d.getWarHistory().size() == 1);
        } finally {
            h.close();
        }
    }

    // job 3
    @Test
    void configFileSwitchesNationFoundingOff() throws Exception {
        // The TOML file is written before the Host starts, so the setting is read from disk at
        // startup.
        File world = Files.createTempDirectory("lanvefen").toFile();
        new File(world, "serverconfig").mkdirs();
        Files.writeString(new File(world, "serverconfig/lanvefen-server.toml").toPath(),
                "[nations]\nNATIONS_ENABLED = false\n");
        try (Host h = new Host(world, false)) {
            String out = h.run("join Anna", "Anna /nation create Testland");
            has(out, "[Anna] Das Gründen von Nationen ist derzeit deaktiviert.");
            assertNull(h.data().getNationByName("Testland"));
        }
    }

    // job 23
    @Test
    void backupIsWrittenAndListed() throws Exception {
        try (Host h = new Host()) {
            // Every file is cleared, including the startup backup, so the listing starts out
            // empty.
            for (File f : new File(h.world, "lanvefen_backups").listFiles()) f.delete();
            has(h.run("/lanvefen backups"), "[console] Keine Backups gefunden.");
            String out = h.run("join Anna", "Anna /nation create Alpha", "/lanvefen backup");
            // 17 is the length of "Backup erstellt: ", and the file name runs to the end of that
            // output line.
            String name = out.substring(out.indexOf("Backup erstellt: ") + 17).split("\n")[0];
            assertTrue(name.startsWith("nations_") && name.endsWith("_manual.dat"), name);
            has(h.run("/lanvefen backups"), "[console] - " + name);
            // The backup file is read back through NbtIo.m_128937_ to confirm that it holds the
            // nation Alpha.
            CompoundTag saved = NbtIo.m_128937_(new File(h.world, "lanvefen_backups/" + name));
            assertTrue(saved.toString().contains("name:\"Alpha\""), saved.toString());
        }
    }

    // job 29
    @Test
    void blueMapShowsOneShapePerClaimedChunk() throws Exception {
        try (Host h = new Host(Files.createTempDirectory("lanvefen").toFile(), true)) {
            // Block -8,-8 lies in chunk -1,-1, and radius 1 claims the 3x3 chunks from -2 to 0.
            // Chunk -2,-2 gives the corners -32 to -16.
            String out = h.run("join Anna", "Anna /nation create Alpha", "Anna tp -8 64 -8", "Anna /claim radius 1",
                    "markers");
            has(out, "lanvefen_nations: Nationen", "lanvefen_villages: Doerfer",
                    "[markers]   Alpha (-32,-32) (-16,-32) (-16,-16) (-32,-16)");
            // A split limit of -1 keeps trailing empty pieces, so the piece count minus one equals
            // the 9 Alpha shapes, one per claimed chunk.
            assertEquals(9, out.split("\\[markers\\]   Alpha \\(", -1).length - 1, out);
        }
    }

    // ein neues Dorf und eine aufgeloeste Nation stehen sofort richtig auf BlueMap
    @Test
    void blueMapFollowsVillageCreateAndDisband() throws Exception {
        try (Host h = new Host(Files.createTempDirectory("lanvefen").toFile(), true)) {
            String out = h.run("join Anna", "join Bob", "Anna /nation create Alpha", "Bob /nation create Beta",
                    "Bob tp 200 64 200", "Bob /claim", "Anna tp 20 64 5", "Anna /village create Dorf", "markers");
            // Dorf at block 20,5 sits in chunk 1,0 and is marked at its origin 16,0. Beta claims
            // chunk 12,12, which starts at 192,192.
            has(out, "[markers]   [Dorfmitte] Dorf (16,0)", "[markers]   Beta (192,192)");
            // Disbanding needs the confirm step, and after it the Beta shape must be gone.
            out = h.run("Bob /nation disband", "Bob /nation disband confirm", "markers");
            assertFalse(out.contains("[markers]   Beta"), out);
        }
    }

    // job 30
    @Test
    void clientOpensChestScreenOverTheMenu() throws Exception {
        // FMLEnvironment.dist is shared static state, so it is set to the client here and restored
        // in finally for the other tests.
        FMLEnvironment.dist = Dist.CLIENT;
        try (Host h = new Host()) {
            // Posting the client setup event on the mod bus runs the mod's client setup before the
            // screen is created.
            FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
            h.run("join Anna", "Anna /nation create Alpha", "Anna /nation gui");
            var p = h.player("Anna");
            var menu = p.clientMenu;
            // The screen is built from the menu's m_6772_ type together with Anna's m_150109_, and
            // the result must be a LanveFenScreen.
            var screen = assertInstanceOf(LanveFenScreen.class,
                    MenuScreens.create(menu.m_6772_(), menu, p.m_150109_(), Component.m_237113_("LanveFen")));
            // The list f_38839_ of the menu holds 54 entries, six rows of nine.
            assertEquals(54, menu.f_38839_.size());
            // A single render with zero mouse position and partial tick must complete without
            // throwing.
            screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
        } finally {
            FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        }
    }
}
