// Stand-in for Minecraft's ChatFormatting: the sixteen text colours.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY,
    DARK_GRAY, BLUE, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE;

    /** The text without its § codes, as a console shows it. */
    public static String stripFormatting(String text) {
        return text.replaceAll("§.", "");
    }
}
