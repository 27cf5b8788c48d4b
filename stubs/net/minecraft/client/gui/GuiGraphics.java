// Stand-in for Minecraft's GuiGraphics: keeps what a frame draws, for its printout.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class GuiGraphics {

    private final List<String> drawn = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add("box " + minX + "," + minY + "-" + maxX + "," + maxY);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add("\"" + ChatFormatting.stripFormatting(text) + "\" at " + x + "," + y);
        // Advances a fixed 6 per character; Minecraft measures the text with the font given.
        return x + text.length() * 6;
    }

    public List<String> getDrawn() { return drawn; }
}
