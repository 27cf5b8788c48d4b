// Stand-in for Minecraft's client: the local player, options and font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    /** This machine's player; null while not connected. */
    public LocalPlayer player;
    public final Options options = new Options();
    public final Font font = new Font();

    public static Minecraft getInstance() { return INSTANCE; }
}
