// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.registries.RegisterEvent): posted by the host on the mod bus to run registrations.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
