// Stand-in for BlueMap API 2 (de.bluecolored.bluemap.api.BlueMapAPI): enable/disable callbacks and the current instance.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class BlueMapAPI {
    private static final List<Consumer<BlueMapAPI>> enableListeners = new ArrayList<>();
    private static final List<Consumer<BlueMapAPI>> disableListeners = new ArrayList<>();
    private static BlueMapAPI instance;

    public abstract Collection<BlueMapWorld> getWorlds();

    public static synchronized Optional<BlueMapAPI> getInstance() { return Optional.ofNullable(instance); }

    /** Runs consumer now if BlueMap is enabled, and on every later enable. */
    public static synchronized void onEnable(Consumer<BlueMapAPI> consumer) {
        enableListeners.add(consumer);
        if (instance != null) consumer.accept(instance);
    }

    public static synchronized void onDisable(Consumer<BlueMapAPI> consumer) { disableListeners.add(consumer); }

    /** Host: BlueMap starts; every onEnable consumer runs with api. */
    public static synchronized void registerInstance(BlueMapAPI api) {
        instance = api;
        for (Consumer<BlueMapAPI> c : new ArrayList<>(enableListeners)) c.accept(api);
    }

    /** Host: BlueMap stops; every onDisable consumer runs, then the instance is cleared. */
    public static synchronized void unregisterInstance() {
        if (instance == null) return;
        for (Consumer<BlueMapAPI> c : new ArrayList<>(disableListeners)) c.accept(instance);
        instance = null;
    }
}
