// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.eventbus.api.IEventBus): register @SubscribeEvent listeners, post events to them.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** An instance: its public non-static @SubscribeEvent methods; a Class: its public static ones. */
    void register(Object target);

    /** Calls every matching listener in registration order until the event is canceled; returns isCanceled(). */
    boolean post(Event event);
}
