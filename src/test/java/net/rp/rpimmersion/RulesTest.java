/*
 * Unit checks of pure parsing rules that need no running server: glob matching of ids, colour
 * codes into styled text, and fog preset strings with their override flags.
 */
package net.rp.rpimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.rp.rpimmersion.config.FogConfig.FogPreset;
import net.rp.rpimmersion.util.ColorUtil;

import org.junit.jupiter.api.Test;

/**
 * Does not extend GameTest, so no world or server is started for these checks.
 */
class RulesTest {

    @Test
    void globPatternsMatchExactIdsNamespacesAndPrefixes() {
        // Spaces around the pattern are ignored, and with no star only the exact id matches.
        assertTrue(PatternUtils.matches("minecraft:stone", " minecraft:stone "));
        assertFalse(PatternUtils.matches("minecraft:stones", "minecraft:stone"));
        // A star may stand for the whole path, a path suffix after a prefix, or the namespace.
        assertTrue(PatternUtils.matches("minecraft:dirt", "minecraft:*"));
        assertFalse(PatternUtils.matches("mekanism:dirt", "minecraft:*"));
        assertTrue(PatternUtils.matches("mekanism:obsidian_tube", "mekanism:obsidian_*"));
        assertFalse(PatternUtils.matches("mekanism:steel_tube", "mekanism:obsidian_*"));
        assertTrue(PatternUtils.matches("mod.x:dark_forest", "*:dark_*"));
        // Other characters are literal, so mod.x:* does not match modxx.
        assertFalse(PatternUtils.matches("modxx:a", "mod.x:*"), "a dot is no wildcard");
    }

    @Test
    void colourCodesBecomeStyledSegments() {
        assertEquals("plain", ColorUtil.parse("plain").getString());
        // A null input gives empty text rather than failing.
        assertEquals("", ColorUtil.parse(null).getString());
        // Both & and § start a code; l adds bold on top of gold, r resets to no style, and the
        // unknown z code leaves no trace in the text.
        List<Component> parts = ((MutableComponent) ColorUtil.parse("&6Gold §lBold&rPlain§z!")).getSiblings();
        Style gold = Style.EMPTY.withColor(ChatFormatting.GOLD);
        assertEquals(List.of("Gold ", "Bold", "Plain", "!"), parts.stream().map(Component::getString).toList());
        assertEquals(List.of(gold, gold.withBold(true), Style.EMPTY, Style.EMPTY),
                parts.stream().map(p -> ((MutableComponent) p).getStyle()).toList());
    }

    @Test
    void presetsParseTheirOverrideFlags() {
        // Fields are trimmed and flag names are read case-insensitively from a comma list.
        FogPreset full = FogPreset.parse("void; 0.1;0.2;0.3; 1;8;2; sky,Water");
        assertEquals(new FogPreset("void", 0.1f, 0.2f, 0.3f, 1f, 8f, 2f, FogPreset.FLAG_SKY | FogPreset.FLAG_WATER), full);
        assertEquals(FogPreset.FLAG_ALL, FogPreset.parse("a;0;0;0;1;2;3;ALL").overrideFlags());
        // Missing or unknown flags both fall back to terrain fog only.
        assertEquals(FogPreset.FLAG_TERRAIN, FogPreset.parse("a;0;0;0;1;2;3").overrideFlags());
        assertEquals(FogPreset.FLAG_TERRAIN, FogPreset.parse("a;0;0;0;1;2;3;RAINBOW").overrideFlags());
        assertEquals(FogPreset.FLAG_LAVA | FogPreset.FLAG_POWDER_SNOW, FogPreset.parse("a;0;0;0;1;2;3;lava,powder_snow").overrideFlags());
    }
}
