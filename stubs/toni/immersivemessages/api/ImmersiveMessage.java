// Stand-in for the ImmersiveMessages mod's API: an on-screen message shown to a player.
package toni.immersivemessages.api;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

public class ImmersiveMessage {

    private final float seconds;
    private final String text;

    private ImmersiveMessage(float seconds, String text) {
        this.seconds = seconds;
        this.text = text;
    }

    public static ImmersiveMessage builder(float seconds, String text) { return new ImmersiveMessage(seconds, text); }

    public ImmersiveMessage fadeIn(float seconds) { return this; }

    public ImmersiveMessage fadeOut(float seconds) { return this; }

    public void sendServer(ServerPlayer player) {
        // Prints to standard output instead of showing the message on the player's screen.
        System.out.println("[" + player.getName().getString() + " immersive " + seconds + "s] "
                + ChatFormatting.stripFormatting(text));
    }
}
