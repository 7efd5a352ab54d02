// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.eventbus.api.Event): base event with a cancel flag.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
