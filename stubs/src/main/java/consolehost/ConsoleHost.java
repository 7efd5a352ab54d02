// Console host: does Forge's part for one mod (load the @Mod class, fire the lifecycle events) and reads typed lines.
package consolehost;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

import com.flowpowered.math.vector.Vector2d;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.HostBlueMapAPI;
import de.bluecolored.bluemap.api.markers.Marker;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Unlike a Forge server, this host only constructs the mod, posts a fixed sequence of events and
 * turns typed lines into commands or player actions. Nothing that Forge or the game would do
 * between those events happens here.
 */
public class ConsoleHost {
    private static volatile Consumer<String> logSink = s -> { };

    public final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final boolean bluemap;
    private boolean stopped;

    /** Laedt die Mod ueber ihre @Mod-Klasse und startet den Server ueber dem Weltordner. */
    public ConsoleHost(String modClass, File worldDir, boolean bluemap, Consumer<String> out) throws Exception {
        this.bluemap = bluemap;
        logSink = out;
        installLogAppender();
        Class<?> cls = Class.forName(modClass);
        String modId = cls.getAnnotation(Mod.class).value();
        ModList.get().addLoaded(modId);
        if (bluemap) ModList.get().addLoaded("bluemap");
        ModLoadingContext.get().setActiveModId(modId);
        cls.getConstructor().newInstance();
        // Posts one RegisterEvent, while Forge posts one for each registry. No common or client
        // setup events are posted at all.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent());

        server = new MinecraftServer(worldDir, out);
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getSpec() instanceof ForgeConfigSpec spec) { // ModConfig.Type has SERVER only
                spec.load(new File(new File(worldDir, "serverconfig"), config.getFileName()).toPath());
            }
        }
        post(new ServerStartingEvent(server));
        post(new RegisterCommandsEvent(dispatcher));
        post(new ServerStartedEvent(server));
        if (bluemap) BlueMapAPI.registerInstance(new HostBlueMapAPI());
    }

    private static boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    private static synchronized void installLogAppender() {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        if (ctx.getConfiguration().getAppenders().containsKey("ConsoleHost")) return;
        AbstractAppender appender = new AbstractAppender("ConsoleHost", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent e) {
                logSink.accept("[" + e.getLevel() + "] " + e.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        ctx.getConfiguration().addAppender(appender);
        ctx.getConfiguration().getRootLogger().addAppender(appender, null, null);
        ctx.updateLoggers();
    }

    /** Fuehrt eine getippte Zeile aus. Gibt false nach "stop" zurueck. */
    public boolean handle(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            return dispatch(line);
        } catch (Exception e) {
            server.print("[host] error: " + e);
            e.printStackTrace();
            return true;
        }
    }

    private boolean dispatch(String line) throws Exception {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "stop" -> { stop(); return false; }
            case "save" -> { server.m_195514_(); server.print("[host] saved"); return true; }
            case "join" -> { join(w[1], w.length > 2 && w[2].equals("op")); return true; }
            case "quit" -> { quit(player(w[1])); return true; }
            case "tick" -> { tick(w.length > 1 ? Integer.parseInt(w[1]) : 20); return true; }
            case "wait" -> { Thread.sleep((long) (Double.parseDouble(w[1]) * 1000)); return true; }
            case "markers" -> { markers(); return true; }
            default -> { }
        }
        if (line.startsWith("/")) {
            command(null, line.substring(1));
            return true;
        }
        ServerPlayer p = player(w[0]);
        String rest = line.substring(w[0].length()).strip();
        if (rest.startsWith("/")) {
            command(p, rest.substring(1));
            return true;
        }
        String name = p.getScoreboardName();
        switch (w[1]) {
            case "chat" -> {
                String text = rest.substring(4).strip();
                if (!post(new ServerChatEvent(p, Component.m_237113_(text)))) server.print("[all] <" + name + "> " + text);
            }
            case "tp" -> p.m_6034_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "break", "place" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                boolean cancelled = post(w[1].equals("break")
                        ? new BlockEvent.BreakEvent(pos, p)
                        : new BlockEvent.EntityPlaceEvent(p, pos));
                server.print("[" + name + " " + w[1] + "] " + (cancelled ? "cancelled" : "allowed"));
            }
            case "attack" -> {
                boolean cancelled = post(new LivingHurtEvent(player(w[2]), new DamageSource(p)));
                server.print("[" + name + " attack] " + (cancelled ? "cancelled" : "allowed"));
            }
            case "kill" -> post(new LivingDeathEvent(player(w[2]), new DamageSource(p)));
            case "menu" -> printMenu(p);
            case "click" -> {
                AbstractContainerMenu menu = p.f_36096_;
                if (menu == null) server.print("[" + name + " menu] (none open)");
                else menu.m_150399_(Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0, ClickType.PICKUP, p);
            }
            case "close" -> p.m_6915_();
            default -> server.print("[host] unknown line: " + line);
        }
        return true;
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new IllegalArgumentException("no player online named " + name);
        return p;
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer p = new ServerPlayer(server.m_129783_(), profile, op ? 4 : 0);
        p.m_6034_(0.5, 64, 0.5);
        server.m_129927_().m_10991_(profile);
        server.m_6846_().m_11261_(p);
        server.print("[all] " + name + " joined the game");
    }

    private void quit(ServerPlayer p) {
        p.m_6915_();
        server.m_6846_().m_11286_(p);
        server.print("[all] " + p.getScoreboardName() + " left the game");
    }

    private void command(ServerPlayer p, String command) {
        // The console gets permission level 4 and each player gets either 4 or 0, whereas a real
        // server gives each player their own operator level.
        CommandSourceStack source = new CommandSourceStack(server, p, p == null ? 4 : (p.m_20310_(4) ? 4 : 0));
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_243053_(Component.m_237113_(e.getMessage()));
        }
    }

    /**
     * A tick here only posts the server and player tick events around each player's own tick.
     * Unlike a Minecraft server tick, levels and other entities do not advance, and no real time
     * passes between ticks.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
                post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                p.m_8119_();
                post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
    }

    private void printMenu(ServerPlayer p) {
        String prefix = "[" + p.getScoreboardName() + " menu] ";
        if (p.f_36096_ == null) { server.print(prefix + "(none open)"); return; }
        for (Slot slot : p.f_36096_.f_38839_) {
            ItemStack stack = slot.m_7993_();
            String label = stack.m_41619_() ? "" : stack.m_41786_().getString();
            if (label.isBlank() && stack.loreLines().isEmpty()) continue; // leere Felder und Rahmen
            StringBuilder sb = new StringBuilder(prefix).append(slot.f_40219_).append(' ').append(label);
            for (String lore : stack.loreLines()) sb.append(" | ").append(lore);
            server.print(sb.toString());
        }
    }

    private void markers() {
        BlueMapAPI api = BlueMapAPI.getInstance().orElse(null);
        if (api == null) { server.print("[markers] BlueMap is off"); return; }
        for (BlueMapWorld world : api.getWorlds()) {
            for (BlueMapMap map : world.getMaps()) {
                for (Map.Entry<String, MarkerSet> set : map.getMarkerSets().entrySet()) {
                    server.print("[markers] " + map.getId() + " " + set.getKey() + ": " + set.getValue().getLabel());
                    for (Marker m : set.getValue().getMarkers().values()) {
                        StringBuilder sb = new StringBuilder("[markers]   ").append(m.getLabel());
                        if (m instanceof ShapeMarker s) {
                            for (Vector2d v : s.getShape().getPoints()) {
                                sb.append(" (").append((int) v.getX()).append(',').append((int) v.getY()).append(')');
                            }
                        }
                        server.print(sb.toString());
                    }
                }
            }
        }
    }

    /** Haelt den Server an: speichert und meldet die Mod ab, so dass ein neuer Host im selben Prozess sauber beginnt. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        post(new ServerStoppingEvent(server));
        server.m_195514_();
        if (bluemap) BlueMapAPI.unregisterInstance();
        ((EventBus) MinecraftForge.EVENT_BUS).clearListeners();
        ((EventBus) FMLJavaModLoadingContext.get().getModEventBus()).clearListeners();
        ModLoadingContext.get().clearConfigs();
        ModList.get().clear();
    }

    /** java consolehost.ConsoleHost <modClass> [worldDir] [on|off: BlueMap] */
    public static void main(String[] args) throws Exception {
        String modClass = args[0];
        File world = new File(args.length > 1 ? args[1] : "world");
        boolean bluemap = args.length > 2 && args[2].equals("on");
        ConsoleHost host = new ConsoleHost(modClass, world, bluemap, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.handle(line)) break;
        }
        host.stop();
    }
}
