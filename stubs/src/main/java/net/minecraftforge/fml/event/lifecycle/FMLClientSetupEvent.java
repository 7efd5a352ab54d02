// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent): client setup; queued work runs at once.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
