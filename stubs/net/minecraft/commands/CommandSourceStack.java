// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when none).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }

    /**
     * broadcastToAdmins is ignored here; Minecraft's may also inform operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { tell(message.get()); }

    /**
     * Unlike Minecraft's, adds no red colour.
     */
    public void sendFailure(Component message) { tell(message); }

    private void tell(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println(ChatFormatting.stripFormatting(message.getString()));
    }
}
