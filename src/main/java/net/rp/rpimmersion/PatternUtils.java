package net.rp.rpimmersion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Shared glob pattern utility for mod ID filtering.
 *
 * Supported pattern formats:
 *   "minecraft:stone"        → exact item ID match      (only that item)
 *   "minecraft:*"            → all items in namespace   (minecraft:stone, minecraft:dirt, ...)
 *   "mekanism:obsidian_*"   → items matching prefix    (mekanism:obsidian_tube, ...)
 *
 * A pattern with no '*' is treated as an exact match, so there is no
 * need for special-casing in the callers.
 */
public class PatternUtils {

    private static final Map<String, Pattern> cache = new ConcurrentHashMap<>();

    /**
     * Returns true if {@code id} matches {@code pattern}.
     *
     * @param id      the item resource-location string, e.g. "mekanism:obsidian_tube"
     * @param pattern the pattern from config, e.g. "mekanism:obsidian_*"
     */
    public static boolean matches(String id, String pattern) {
        pattern = pattern.trim();

        // Fast path: exact equality
        if (id.equals(pattern)) return true;
        if (!pattern.contains("*")) return false;  // no match possible

        Pattern compiled = cache.computeIfAbsent(pattern, p -> {
            // Convert glob to regex: escape dots, * → .*
            String regex = p
                    .replace(".", "\\.")   // escape dots first
                    .replace("*", ".*");   // then expand wildcards
            return Pattern.compile(regex);
        });

        return compiled.matcher(id).matches();
    }

    /** Call this when config is reloaded to free stale compiled patterns. */
    public static void clearCache() {
        cache.clear();
    }
}
