package net.rp.rpimmersion.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Utility for converting legacy color codes in strings to Minecraft {@link Component} objects.
 *
 * <h3>Supported formats</h3>
 * <ul>
 *   <li>{@code &0}–{@code &f} — vanilla legacy color codes (black … white)</li>
 *   <li>{@code &l &o &n &m &k &r} — vanilla formatting codes</li>
 *   <li>the same codes with the section sign prefix ({@code §})</li>
 * </ul>
 *
 * <h3>Vanilla color code table</h3>
 * <pre>
 * &0 black       §0      &8 dark_gray     §8
 * &1 dark_blue   §1      &9 blue          §9
 * &2 dark_green  §2      &a green         §a
 * &3 dark_aqua   §3      &b aqua          §b
 * &4 dark_red    §4      &c red           §c
 * &5 dark_purple §5      &d light_purple  §d
 * &6 gold        §6      &e yellow        §e
 * &7 gray        §7      &f white         §f
 * </pre>
 *
 * <h3>Usage</h3>
 * <pre>
 *   Component step1 = ColorUtil.parse("&e[Step 1] &fWait for the message above.");
 * </pre>
 */
public class ColorUtil {

    /**
     * Converts a string that may contain vanilla legacy codes ({@code &0}–{@code &f},
     * formatting codes) to a styled {@link Component}.
     *
     * @param text The text to parse (e.g. {@code "&eServer Notice"}).
     * @return A {@link Component} with appropriate colors.
     */
    public static Component parse(String text) {
        // Null and empty input both give an empty component, so callers never get null back.
        if (text == null || text.isEmpty()) return Component.empty();

        // Normalize: convert & before a code to §
        text = text.replaceAll("&([0-9a-fk-or])", "§$1");

        // Fast path — no section signs
        if (!text.contains("§")) return Component.literal(text);

        MutableComponent result = Component.empty();
        List<Segment> segments = parseSegments(text);
        for (Segment seg : segments) {
            result.append(Component.literal(seg.text).setStyle(seg.style));
        }
        return result;
    }

    // ── Segment parsing ──────────────────────────────────────────────────────

    private record Segment(String text, Style style) {}

    private static List<Segment> parseSegments(String text) {
        List<Segment> segments = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        Style style = Style.EMPTY;

        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);

            // A section sign in last position has no code char after it, so it falls through and
            // stays as literal text.
            if (c == '§' && i + 1 < text.length()) {
                // Flush accumulated text with current style
                if (!cur.isEmpty()) {
                    // Flush before the style changes so earlier text keeps the old style. The
                    // isEmpty check stops back-to-back codes from making empty segments.
                    segments.add(new Segment(cur.toString(), style));
                    cur = new StringBuilder();
                }

                char next = text.charAt(i + 1);

                // Legacy color/format code (§0–§f, §k–§o, §r)
                style = applyCode(style, next);
                // Skips both the section sign and its code. An unknown code (for example an
                // uppercase letter) is dropped from the output and leaves the style unchanged.
                i += 2;
                continue;
            }

            cur.append(c);
            i++;
        }

        // Text after the last code is flushed here. A string made only of codes yields no segments
        // and an empty component.
        if (!cur.isEmpty()) {
            segments.add(new Segment(cur.toString(), style));
        }
        return segments;
    }

    /**
     * Codes add onto the incoming style, so a colour keeps earlier bold or italic. For example,
     * "&lA&eB" gives "B" yellow and bold.
     */
    private static Style applyCode(Style s, char code) {
        return switch (code) {
            case '0' -> s.withColor(ChatFormatting.BLACK);
            case '1' -> s.withColor(ChatFormatting.DARK_BLUE);
            case '2' -> s.withColor(ChatFormatting.DARK_GREEN);
            case '3' -> s.withColor(ChatFormatting.DARK_AQUA);
            case '4' -> s.withColor(ChatFormatting.DARK_RED);
            case '5' -> s.withColor(ChatFormatting.DARK_PURPLE);
            case '6' -> s.withColor(ChatFormatting.GOLD);
            case '7' -> s.withColor(ChatFormatting.GRAY);
            case '8' -> s.withColor(ChatFormatting.DARK_GRAY);
            case '9' -> s.withColor(ChatFormatting.BLUE);
            case 'a' -> s.withColor(ChatFormatting.GREEN);
            case 'b' -> s.withColor(ChatFormatting.AQUA);
            case 'c' -> s.withColor(ChatFormatting.RED);
            case 'd' -> s.withColor(ChatFormatting.LIGHT_PURPLE);
            case 'e' -> s.withColor(ChatFormatting.YELLOW);
            case 'f' -> s.withColor(ChatFormatting.WHITE);
            case 'k' -> s.withObfuscated(true);
            case 'l' -> s.withBold(true);
            case 'm' -> s.withStrikethrough(true);
            case 'n' -> s.withUnderlined(true);
            case 'o' -> s.withItalic(true);
            // Only 'r' clears both colour and formatting flags.
            case 'r' -> Style.EMPTY;
            default  -> s;
        };
    }
}
