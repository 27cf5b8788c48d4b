// Stand-in for Minecraft's Style: colour and formatting of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only colour and five flags; Minecraft's Style also carries click and hover events,
 * insertion and font.
 */
public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated) {

    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style withColor(ChatFormatting c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withBold(boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(boolean i) { return new Style(color, bold, i, underlined, strikethrough, obfuscated); }
    public Style withUnderlined(boolean u) { return new Style(color, bold, italic, u, strikethrough, obfuscated); }
    public Style withStrikethrough(boolean s) { return new Style(color, bold, italic, underlined, s, obfuscated); }
    public Style withObfuscated(boolean o) { return new Style(color, bold, italic, underlined, strikethrough, o); }
}
