/*
 * Declares the server fog settings in a NeoForge config spec and the records that turn their
 * semicolon-separated strings into typed values. The static initializer defines every section on
 * BUILDER between push and pop and builds SPEC last. Each list validator only counts ';' fields
 * with the same split the parsers use, so an accepted entry has at least the fields its parse
 * method indexes, though numbers may still fail to parse. FogPreset, FogZone, FogBiome and
 * RpEssentialsZoneOverride each split a raw entry on ';', trim the fields and fill absent optional
 * day or night presets with an empty string; zones, biomes and global settings name presets by
 * string.
 */
package net.rp.rpimmersion.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side fog config.
 * A single `presets` pool, reusable across global, biomes, and zones.
 *
 * Preset format:
 *   name;r;g;b;start;end;transition[;overrides]
 *
 *   r/g/b        : fog color, 0.0 - 1.0
 *   start/end    : fog distance (in blocks).
 *   transition   : fade duration in seconds
 *   overrides    : optional - fog types to override (omit or comma-separated)
 *                  Possible values : TERRAIN, SKY, WATER, LAVA, POWDER_SNOW, ALL
 *                  TERRAIN = distance fog
 *                  SKY = atmospheric fog beyond the blocks
 *                  WATER = underwater fog
 *                  LAVA = in-lava fog
 *                  POWDER_SNOW = in-snow-powder fog
 *                  ALL = all the type above
 *                  Default if missing : TERRAIN
 *
 *   Full exemple : border_void;0.0;0.0;0.0;1;8;2;SKY,WATER
 *   Simple exemple : night_fog;0.05;0.05;0.1;5;30;3
 */
public class FogConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    // ── Master switch ──
    public static final ModConfigSpec.BooleanValue ENABLE_FOG_SYSTEM;

    // ── Global fog (applied to all players unless overridden) ──
    public static final ModConfigSpec.BooleanValue GLOBAL_FOG_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> GLOBAL_FOG_PRESET;
    /** Daytime global preset. Overrides GLOBAL_FOG_PRESET if not empty. */
    public static final ModConfigSpec.ConfigValue<String> GLOBAL_FOG_DAY_PRESET;
    /** Nighttime global preset. Overrides GLOBAL_FOG_PRESET if not empty. */
    public static final ModConfigSpec.ConfigValue<String> GLOBAL_FOG_NIGHT_PRESET;
    public static final ModConfigSpec.BooleanValue ZONE_PRIORITY_OVER_GLOBAL;

    // ── World border fog ──
    public static final ModConfigSpec.BooleanValue WORLD_BORDER_FOG_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> WORLD_BORDER_FOG_PRESET;
    /**
     * Default 9999 sits above any zone or biome whose configured priority is lower; this range
     * starts at 0, but zone and biome priorities are parsed with Integer.parseInt without bounds,
     * so those can be negative.
     */
    public static final ModConfigSpec.IntValue WORLD_BORDER_FOG_PRIORITY;

    // ── Day / Night ──
    public static final ModConfigSpec.IntValue DAY_START_TICK;
    /**
     * Both ticks range over 0-24000 independently, so nothing here forces night to start after
     * day; the defaults give 12000 ticks of day (1000 to 13000) and 12000 of night.
     */
    public static final ModConfigSpec.IntValue NIGHT_START_TICK;
    /**
     * 0 means an instant switch; the 300 maximum is five minutes.
     */
    public static final ModConfigSpec.DoubleValue DAY_NIGHT_TRANSITION_SECONDS;

    // ── Fog pool ──
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FOG_PRESETS;

    // ── Zones ──
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FOG_ZONES;

    // ── Biomes ──
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FOG_BIOMES;

    // ── RpEssentials zone overrides ──
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RPESSENTIALS_ZONE_OVERRIDES;

    // ── Optimization ──
    public static final ModConfigSpec.IntValue ZONE_CHECK_INTERVAL_TICKS;

    static {
        // ─────────────────────────────────────────────
        BUILDER.push("Fog System");

        ENABLE_FOG_SYSTEM = BUILDER
                .comment("Master switch for the RPImmersion fog system.")
                .define("enableFogSystem", true);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        BUILDER.push("Global Fog");

        GLOBAL_FOG_ENABLED = BUILDER
                .comment("Apply a fog preset to all players (unless overridden by zone/biome).")
                .define("globalFogEnabled", false);

        GLOBAL_FOG_PRESET = BUILDER
                .comment("Fog preset applied globally at all times if no day/night preset is set.")
                .define("globalFogPreset", "");

        GLOBAL_FOG_DAY_PRESET = BUILDER
                .comment("Fog preset for daytime globally. Overrides globalFogPreset during day.\n" +
                         "Leave empty to use globalFogPreset for both day and night.")
                .define("globalFogDayPreset", "");

        GLOBAL_FOG_NIGHT_PRESET = BUILDER
                .comment("Fog preset for nighttime globally. Overrides globalFogPreset during night.")
                .define("globalFogNightPreset", "");

        ZONE_PRIORITY_OVER_GLOBAL = BUILDER
                .comment("If true: zone/biome fog beats global. If false: global wins.")
                .define("zonePriorityOverGlobal", true);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        BUILDER.push("World Border Fog");

        WORLD_BORDER_FOG_ENABLED = BUILDER
                .comment("Apply a special fog preset when a player is outside the world border.")
                .define("worldBorderFogEnabled", true);

        WORLD_BORDER_FOG_PRESET = BUILDER
                .comment("Fog preset applied outside the world border.")
                .define("worldBorderFogPreset", "border_void");

        WORLD_BORDER_FOG_PRIORITY = BUILDER
                .comment("Priority of the world border fog. Higher than all zones by default.")
                .defineInRange("worldBorderFogPriority", 9999, 0, Integer.MAX_VALUE);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        BUILDER.push("Day Night Cycle");

        DAY_START_TICK = BUILDER
                .comment("Minecraft day time tick (0-24000) at which DAY begins.\n" +
                         "Default 1000 = just after sunrise.")
                .defineInRange("dayStartTick", 1000, 0, 24000);

        NIGHT_START_TICK = BUILDER
                .comment("Minecraft day time tick at which NIGHT begins.\n" +
                         "Default 13000 = around sunset.")
                .defineInRange("nightStartTick", 13000, 0, 24000);

        DAY_NIGHT_TRANSITION_SECONDS = BUILDER
                .comment("Duration (seconds) of the fog transition when day/night changes.\n" +
                         "Set to 0 for instant switch.")
                .defineInRange("dayNightTransitionSeconds", 30.0, 0.0, 300.0);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        BUILDER.push("Fog Presets");

        // The validator only needs at least 7 fields; because String.split drops trailing empty
        // fields, an entry ending in ';' with an empty overrides part counts 7 and gets the
        // TERRAIN default.
        FOG_PRESETS = BUILDER
                .comment("Named fog presets.\n" +
                         "Format : name;red;green;blue;start;end;transitionSeconds[;overrides]\n" +
                         "  red/green/blue : fog color, 0.0 - 1.0\n" +
                         "  start/end      : fog distance (in block)\n" +
                         "  transition     : fade duration (in seconds)\n" +
                         "  overrides      : fog type (optional).\n" +
                         "                   Possible values : TERRAIN, SKY, WATER, LAVA, POWDER_SNOW, ALL\n" +
                         "                   TERRAIN      = distance fog (overworld, nether, end, pluie)\n" +
                         "                   SKY          = atmospheric fog derri\u00e8re les blocs\n" +
                         "                   WATER        = underwater fog\n" +
                         "                   LAVA         = in-lava fog\n" +
                         "                   POWDER_SNOW  = in-snow-powder fog\n" +
                         "                   ALL          = all the type above\n" +
                         "                   Default if missing : TERRAIN\n" +
                         "  Full example : border_void;0;0;0;1;8;2;ALL\n" +
                         "  Simple example  : night_fog;0.05;0.05;0.1;5;30;3")
                .defineList("presets", Arrays.asList(
                        "night_fog;0.05;0.05;0.1;5.0;30.0;3.0",
                        "morning_mist;0.7;0.75;0.8;2.0;20.0;5.0",
                        "cursed_forest;0.1;0.05;0.0;3.0;15.0;4.0",
                        "purge;0.3;0.0;0.0;1.0;10.0;2.0",
                        "thick_swamp;0.2;0.25;0.15;1.0;12.0;6.0",
                        "border_void;0.0;0.0;0.0;1.0;8.0;2.0;ALL"
                ), obj -> obj instanceof String s && s.split(";").length >= 7);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        BUILDER.push("Fog Zones");

        // The validator needs 5 fields, one fewer than the described format; FogZone.parse gives
        // such a zone priority 0 and empty day and night presets.
        FOG_ZONES = BUILDER
                .comment("Circular fog zones. Format : zoneName;centerX;centerZ;radius;presetName;priority[;dayPreset;nightPreset]\n" +
                         "  priority   : higher = overrides lower priority zones\n" +
                         "  dayPreset  : optional \u2014 overrides presetName during day\n" +
                         "  nightPreset: optional \u2014 overrides presetName during night\n" +
                         "Example: dark_forest;100;-200;80;cursed_forest;10;morning_mist;night_fog")
                .defineList("zones", List.of(),
                        obj -> obj instanceof String s && s.split(";").length >= 5);

        // Matched by RpEssentials zone name instead of coordinates, and parsed by
        // RpEssentialsZoneOverride.parse.
        RPESSENTIALS_ZONE_OVERRIDES = BUILDER
                .comment("Apply fog to RpEssentials named zones. Format : zoneName;presetName;priority[;dayPreset;nightPreset]")
                .defineList("rpEssentialsZoneOverrides", List.of(),
                        obj -> obj instanceof String s && s.split(";").length >= 3);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        BUILDER.push("Fog Biomes");

        // Patterns, wildcards included, are stored as raw text; FogBiome.parse does no matching.
        FOG_BIOMES = BUILDER
                .comment("Biome-based fog. Format : biomeId;presetName;priority[;dayPreset;nightPreset]\n" +
                         "  Wildcards: minecraft:* or *:dark_*\n" +
                         "Example: minecraft:dark_forest;cursed_forest;5;morning_mist;night_fog")
                .defineList("biomes", Arrays.asList(
                        "minecraft:dark_forest;cursed_forest;5",
                        "minecraft:swamp;thick_swamp;3"
                ), obj -> obj instanceof String s && s.split(";").length >= 3);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        BUILDER.push("Optimization");

        // At 20 ticks per second, the range 20-1200 is 1 to 60 seconds between checks.
        ZONE_CHECK_INTERVAL_TICKS = BUILDER
                .comment("How often (in ticks) the server checks each player's zone/biome.\n" +
                         "Lower = more responsive, higher = better performance.\n" +
                         "Default: 60 (3 seconds). Minimum: 20 (1 second).")
                .defineInRange("zoneCheckIntervalTicks", 60, 20, 1200);

        BUILDER.pop();

        // ─────────────────────────────────────────────
        SPEC = BUILDER.build();
    }

    /**
     * One parsed entry of the presets list; overrideFlags is a bitmask of the FLAG_ constants
     * telling which fog types the preset replaces.
     */
    public record FogPreset(
            String name,
            float red, float green, float blue,
            float start, float end,
            float transitionSeconds,
            int overrideFlags
    ) {
        // Flags possibles
        public static final int FLAG_TERRAIN     = 1;
        /**
         * Each flag is a distinct power of two, so they combine with bitwise OR; FLAG_ALL is
         * 1|2|4|8|16 = 31.
         */
        public static final int FLAG_SKY         = 2;
        public static final int FLAG_WATER       = 4;
        public static final int FLAG_LAVA        = 8;
        public static final int FLAG_POWDER_SNOW = 16;
        public static final int FLAG_ALL         = FLAG_TERRAIN | FLAG_SKY | FLAG_WATER
                | FLAG_LAVA | FLAG_POWDER_SNOW;

        /**
         * True when the preset shares any bit with flag: with overrideFlags 6 (SKY|WATER),
         * overrides(FLAG_WATER) gives 6 & 4 = 4, so true, and overrides(FLAG_TERRAIN) gives 6 & 1
         * = 0, so false.
         */
        public boolean overrides(int flag) {
            return (overrideFlags & flag) != 0;
        }

        public static int parseFlags(String raw) {
            // Null or blank text means the field was omitted, which selects the documented TERRAIN
            // default.
            if (raw == null || raw.isBlank()) return FLAG_TERRAIN;
            int flags = 0;
            // Case- and space-tolerant: "sky, water" becomes SKY and WATER, giving 2 | 4 = 6; an
            // unknown token such as FOG adds 0, and duplicates change nothing under OR.
            for (String part : raw.toUpperCase().split(",")) {
                flags |= switch (part.trim()) {
                    case "TERRAIN"     -> FLAG_TERRAIN;
                    case "SKY"         -> FLAG_SKY;
                    case "WATER"       -> FLAG_WATER;
                    case "LAVA"        -> FLAG_LAVA;
                    case "POWDER_SNOW" -> FLAG_POWDER_SNOW;
                    case "ALL"         -> FLAG_ALL;
                    default            -> 0;
                };
            }
            // If every token was unknown, flags is still 0, which would make overrides() false for
            // every type, so TERRAIN is returned instead.
            return flags == 0 ? FLAG_TERRAIN : flags; // Fallback  TERRAIN
        }

        /**
         * Needs at least 7 fields, as the presets validator ensures; fewer throws
         * ArrayIndexOutOfBoundsException, and a non-numeric colour, distance or transition throws
         * NumberFormatException to the caller; fields after the eighth are ignored.
         */
        public static FogPreset parse(String raw) {
            String[] p = raw.split(";");
            // Example: the default border_void entry has 8 fields, so its ALL token gives flags
            // 31, while night_fog has 7 and gets TERRAIN (1).
            int flags = p.length >= 8 ? parseFlags(p[7].trim()) : FLAG_TERRAIN;
            return new FogPreset(
                    p[0].trim(),
                    Float.parseFloat(p[1].trim()), Float.parseFloat(p[2].trim()), Float.parseFloat(p[3].trim()),
                    Float.parseFloat(p[4].trim()), Float.parseFloat(p[5].trim()),
                    Float.parseFloat(p[6].trim()),
                    flags
            );
        }
    }

    // ── Internal records ──────────────────────────────────────────

    public record FogZone(String name, double centerX, double centerZ, double radius,
                          String presetName, int priority, String dayPreset, String nightPreset) {
        /**
         * Needs at least 5 fields; priority, dayPreset and nightPreset fall back to 0, "" and ""
         * when their positions are missing, and the coordinates and radius must parse as doubles
         * or NumberFormatException escapes.
         */
        public static FogZone parse(String raw) {
            String[] p = raw.split(";");
            return new FogZone(
                    p[0].trim(),
                    Double.parseDouble(p[1].trim()), Double.parseDouble(p[2].trim()), Double.parseDouble(p[3].trim()),
                    p[4].trim(),
                    p.length >= 6 ? Integer.parseInt(p[5].trim()) : 0,
                    p.length >= 7 ? p[6].trim() : "",
                    p.length >= 8 ? p[7].trim() : ""
            );
        }

        /**
         * Compares squared distances in the XZ plane only, so height is ignored, no square root is
         * needed and the edge counts as inside; for centre (100, -200), radius 80 and point (148,
         * -136): dx 48, dz 64, 2304 + 4096 = 6400 = 80 squared, so true.
         */
        public boolean contains(double x, double z) {
            double dx = x - centerX, dz = z - centerZ;
            return dx * dx + dz * dz <= radius * radius;
        }
    }

    /**
     * Unlike FogZone, priority is one of the three mandatory fields here.
     */
    public record FogBiome(String biomePattern, String presetName, int priority,
                           String dayPreset, String nightPreset) {
        /**
         * Example: "minecraft:swamp;thick_swamp;3" gives pattern minecraft:swamp, preset
         * thick_swamp, priority 3 and empty day and night presets.
         */
        public static FogBiome parse(String raw) {
            String[] p = raw.split(";");
            return new FogBiome(
                    p[0].trim(), p[1].trim(),
                    Integer.parseInt(p[2].trim()),
                    p.length >= 4 ? p[3].trim() : "",
                    p.length >= 5 ? p[4].trim() : ""
            );
        }
    }

    public record RpEssentialsZoneOverride(String zoneName, String presetName, int priority,
                                           String dayPreset, String nightPreset) {
        /**
         * Same layout and fallbacks as FogBiome.parse, with an RpEssentials zone name in place of
         * a biome pattern; a non-integer priority throws NumberFormatException.
         */
        public static RpEssentialsZoneOverride parse(String raw) {
            String[] p = raw.split(";");
            return new RpEssentialsZoneOverride(
                    p[0].trim(), p[1].trim(),
                    Integer.parseInt(p[2].trim()),
                    p.length >= 4 ? p[3].trim() : "",
                    p.length >= 5 ? p[4].trim() : ""
            );
        }
    }
}
