// Stand-in for Forge 47 (net.minecraftforge.network.NetworkHooks): opens a modded menu on the server and, from the sent data, on the client.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (player.f_36096_ != null) player.m_6915_();
        int id = player.m_9217_();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf buf = new FriendlyByteBuf();
        extraData.accept(buf);
        player.f_36096_ = menu;
        // The client menu is built in-process from the buffer, whereas Forge sends the buffer to
        // the client in a packet.
        player.clientMenu = menu.m_6772_().create(id, player.m_150109_(), buf);
        player.m_20194_().print("[" + player.getScoreboardName() + " menu] " + provider.m_5446_().getString());
    }
}
