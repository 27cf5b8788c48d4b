// Stand-in for Minecraft's LocalPlayer: this machine's player, who sees its messages.
package net.minecraft.client.player;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {

    public LocalPlayer(String name) { super(null, name); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[client action bar] " : "[client] ")
                + ChatFormatting.stripFormatting(message.getString()));
    }
}
