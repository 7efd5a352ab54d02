// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.fml.loading.FMLEnvironment): the physical side; settable so a test can play a client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
