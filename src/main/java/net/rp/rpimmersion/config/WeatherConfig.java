/*
 * Declares the NeoForge config spec for the weather system, split into sections: master switch,
 * weather-to-fog-preset mapping, lightning frequency, lightning camera shake, automatic weather
 * cycle, broadcast messages and potion effects in rain. The static initializer pushes one section
 * at a time on the shared BUILDER, defines that section's values, pops it, and builds SPEC only
 * after the last section. The value handles hold no data until the spec is loaded, which is why
 * callers catch IllegalStateException around get(). Nested records turn the semicolon-separated
 * list entries into typed values using the WeatherType enum.
 */
package net.rp.rpimmersion.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public class WeatherConfig {

    /**
     * Every definition goes through this one builder in source order, so each push must be matched
     * by a pop before the next section or the values land under the wrong TOML path.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Assigned last in the static block, after all sections are popped; the spec has to be
     * registered and loaded before any handle below can be read.
     */
    public static final ModConfigSpec SPEC;

    // ── Général ───────────────────────────────────────────────────────────────

    public static final ModConfigSpec.BooleanValue ENABLE_WEATHER_SYSTEM;

    // ── Weather Fog Integration ───────────────────────────────────────────────

    /** Format : weatherType;fogPresetName */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WEATHER_FOG_PRESETS;

    // ── Contrôle de la foudre ─────────────────────────────────────────────────

    public static final ModConfigSpec.BooleanValue LIGHTNING_CONTROL_ENABLED;
    public static final ModConfigSpec.DoubleValue  LIGHTNING_FREQUENCY_MULTIPLIER;
    public static final ModConfigSpec.IntValue     LIGHTNING_SPAWN_RADIUS;

    // ── Camera shake ─────────────────────────────────────────────────────────

    public static final ModConfigSpec.BooleanValue LIGHTNING_SHAKE_ENABLED;
    public static final ModConfigSpec.DoubleValue  LIGHTNING_SHAKE_MAX_DISTANCE;
    public static final ModConfigSpec.DoubleValue  LIGHTNING_SHAKE_MAX_INTENSITY;
    public static final ModConfigSpec.DoubleValue  LIGHTNING_SHAKE_DURATION_SECONDS;
    public static final ModConfigSpec.BooleanValue ALLOW_CLIENT_SHAKE_OVERRIDE;

    // ── Cycle automatique ─────────────────────────────────────────────────────

    public static final ModConfigSpec.BooleanValue                       WEATHER_CYCLE_ENABLED;
    /**
     * Entries are validated only for having at least two fields; the duration is checked later, by
     * CycleStep.parse.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WEATHER_CYCLE_STEPS;
    // Format pas : weatherType;durationMinutes[;broadcastMessage]
    //   ex: RAIN;15;§7La pluie commence à tomber.

    // ── Messages météo ────────────────────────────────────────────────────────

    /** Active la diffusion d'un message quand la météo change. */
    public static final ModConfigSpec.BooleanValue WEATHER_MESSAGES_ENABLED;

    /** Message diffusé quand le temps se dégage (CLEAR). */
    public static final ModConfigSpec.ConfigValue<String> MSG_WEATHER_CLEAR;

    /** Message diffusé quand il commence à pleuvoir (RAIN). */
    public static final ModConfigSpec.ConfigValue<String> MSG_WEATHER_RAIN;

    /** Message diffusé quand un orage déclenche (THUNDER). */
    public static final ModConfigSpec.ConfigValue<String> MSG_WEATHER_THUNDER;

    /** Mode d'affichage des messages météo : CHAT | ACTION_BAR | IMMERSIVE */
    public static final ModConfigSpec.ConfigValue<String> WEATHER_MESSAGE_MODE;

    // ── Effets sous la pluie ──────────────────────────────────────────────────

    /** Active les effets de potion s'appliquant aux joueurs exposés à la pluie/orage. */
    public static final ModConfigSpec.BooleanValue RAIN_EFFECTS_ENABLED;

    /** Format : effectId;amplifier;requireSkyExposure;weatherType */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RAIN_EFFECTS;

    static {
        // ── Weather general ───────────────────────────────────────────────────
        BUILDER.push("Weather System");

        ENABLE_WEATHER_SYSTEM = BUILDER
                .comment("Enable the RPImmersion weather system (fog integration, lightning control, etc.).")
                .define("enableWeatherSystem", true);

        BUILDER.pop();

        // ── Weather Fog Integration ───────────────────────────────────────────
        BUILDER.push("Weather Fog Integration");

        // The validator only counts fields. String.split drops trailing empty parts, so "RAIN;"
        // splits to one field and is rejected, while "RAIN;morning_mist;x" passes and the extra
        // field is ignored. An unknown weather name such as "SNOW;mist" also passes here and only
        // fails later in WeatherFogPreset.parse.
        WEATHER_FOG_PRESETS = BUILDER.comment(
                "Apply fog presets based on current weather.",
                "Format : weatherType;fogPreset",
                "  weatherType : CLEAR | RAIN | THUNDER",
                "  fogPreset   : name of a preset from rpimmersion-fog.toml",
                "Weather fog has LOWER priority than zones/biomes by default.",
                "It acts as a fallback when no zone/biome fog is active.",
                "",
                "Example:",
                "  RAIN;morning_mist",
                "  THUNDER;purge"
        ).defineList("weatherFogPresets",
                Arrays.asList(
                        "RAIN;morning_mist",
                        "THUNDER;purge"
                ),
                obj -> obj instanceof String s && s.split(";").length >= 2
        );

        BUILDER.pop();

        // ── Lightning Control ─────────────────────────────────────────────────
        BUILDER.push("Lightning Control");

        LIGHTNING_CONTROL_ENABLED = BUILDER
                .comment("Enable custom lightning frequency control during thunderstorms.")
                .define("lightningControlEnabled", false);

        // Allowed range is 0.0 to 20.0, and the default of 2.0 means twice the vanilla rate.
        LIGHTNING_FREQUENCY_MULTIPLIER = BUILDER
                .comment(
                        "Multiplier applied to vanilla lightning spawn rate.",
                        "1.0 = vanilla, 2.0 = twice as many, 0.5 = half as many, 0.0 = none."
                )
                .defineInRange("lightningFrequencyMultiplier", 2.0, 0.0, 20.0);

        // Clamped to 16 through 512 blocks, with 128 as the default.
        LIGHTNING_SPAWN_RADIUS = BUILDER
                .comment(
                        "Radius (blocks) around each online player where extra lightning can spawn.",
                        "Used when frequencyMultiplier > 1.0 to place additional bolts."
                )
                .defineInRange("lightningSpawnRadius", 128, 16, 512);

        BUILDER.pop();

        // ── Lightning Camera Shake ────────────────────────────────────────────
        BUILDER.push("Lightning Camera Shake");

        LIGHTNING_SHAKE_ENABLED = BUILDER
                .comment("Shake the player's camera when lightning strikes nearby.")
                .define("lightningShakeEnabled", true);

        LIGHTNING_SHAKE_MAX_DISTANCE = BUILDER
                .comment(
                        "Maximum distance (blocks) at which a lightning strike causes camera shake.",
                        "Beyond this distance: no effect."
                )
                .defineInRange("lightningShakeMaxDistance", 100.0, 10.0, 500.0);

        // The 0.6 default is the strength at zero distance, within the 0.0 to 1.0 range.
        LIGHTNING_SHAKE_MAX_INTENSITY = BUILDER
                .comment(
                        "Maximum shake intensity (at direct proximity). Range 0.0 - 1.0.",
                        "0.0 = no shake, 1.0 = very strong shake."
                )
                .defineInRange("lightningShakeMaxIntensity", 0.6, 0.0, 1.0);

        LIGHTNING_SHAKE_DURATION_SECONDS = BUILDER
                .comment("Duration of the camera shake in seconds after a lightning strike.")
                .defineInRange("lightningShakeDurationSeconds", 0.8, 0.1, 5.0);

        // The event handlers read this value at player login and send it to the client in a
        // WeatherSyncPacket.
        ALLOW_CLIENT_SHAKE_OVERRIDE = BUILDER
                .comment(
                        "If true, clients can disable or reduce camera shake via their own client config.",
                        "If false, server settings are enforced."
                )
                .define("allowClientShakeOverride", true);

        BUILDER.pop();

        // ── Weather Auto Cycle ────────────────────────────────────────────────
        BUILDER.push("Weather Auto Cycle");

        WEATHER_CYCLE_ENABLED = BUILDER
                .comment("Enable automatic weather cycling.")
                .define("weatherCycleEnabled", false);

        // Uses the same two-field check as the fog list. A message that contains ';' is split
        // further, so "CLEAR;30;a;b" passes but CycleStep.parse keeps only "a" as the message.
        WEATHER_CYCLE_STEPS = BUILDER.comment(
                "Steps of the automatic weather cycle.",
                "Format : weatherType;durationMinutes[;broadcastMessage]",
                "  weatherType : CLEAR | RAIN | THUNDER",
                "  duration    : real-time minutes for this step",
                "  message     : optional narrative message broadcast when step starts",
                "",
                "Example:",
                "  CLEAR;30;§7Le ciel se dégage...",
                "  RAIN;15",
                "  THUNDER;5;§8Un orage gronde au loin."
        ).defineList("weatherCycleSteps",
                Arrays.asList("CLEAR;30", "RAIN;15", "THUNDER;5"),
                obj -> obj instanceof String s && s.split(";").length >= 2
        );

        BUILDER.pop();

        // ── Weather Messages ──────────────────────────────────────────────────
        BUILDER.push("Weather Messages");

        WEATHER_MESSAGES_ENABLED = BUILDER
                .comment("Broadcast a narrative message when weather changes naturally.")
                .define("weatherMessagesEnabled", false);

        MSG_WEATHER_CLEAR = BUILDER
                .comment("Message broadcast when weather clears.")
                .define("msgWeatherClear", "§7The sky is clearing...");

        MSG_WEATHER_RAIN = BUILDER
                .comment("Message broadcast when it starts raining.")
                .define("msgWeatherRain", "§8Rain begins to fall.");

        MSG_WEATHER_THUNDER = BUILDER
                .comment("Message broadcast when a thunderstorm begins.")
                .define("msgWeatherThunder", "§8A storm is coming...");

        // Stored as a free string, so a value outside CHAT, ACTION_BAR and IMMERSIVE is accepted
        // here.
        WEATHER_MESSAGE_MODE = BUILDER
                .comment("Display mode for weather messages: CHAT, ACTION_BAR, IMMERSIVE.")
                .define("weatherMessageMode", "CHAT");

        BUILDER.pop();

        // ── Rain / Thunder Effects ────────────────────────────────────────────
        BUILDER.push("Rain Effects");

        RAIN_EFFECTS_ENABLED = BUILDER
                .comment("Apply potion effects to players caught in rain or thunderstorms.")
                .define("rainEffectsEnabled", true);

        // Requires exactly four fields. "minecraft:slowness;0;true" with three fields and any
        // entry with five are both rejected. The amplifier, the boolean and the weather name are
        // not checked until RainEffect.parse.
        RAIN_EFFECTS = BUILDER.comment(
                "Effects applied to players during weather. Format: effectId;amplifier;requireSkyExposure;weatherType",
                "  effectId           : Minecraft effect ID (e.g. minecraft:slowness, minecraft:mining_fatigue)",
                "  amplifier          : 0-based level (0 = I, 1 = II…)",
                "  requireSkyExposure : true = only when the player can see the open sky (not underground or under a roof)",
                "  weatherType        : RAIN (applies in rain and thunder) | THUNDER (thunderstorm only)",
                "Effects are refreshed every second. Ambient and particles are disabled for subtlety.",
                "Example: minecraft:slowness;0;true;RAIN"
        ).defineList("rainEffects",
                Arrays.asList(
                        "minecraft:slowness;0;true;RAIN",
                        "minecraft:mining_fatigue;0;true;THUNDER"
                ),
                obj -> obj instanceof String s && s.split(";").length == 4
        );

        BUILDER.pop();

        // Built only once every section has been popped, so the spec sees the final nesting.
        SPEC = BUILDER.build();
    }

    // ── Helpers de parsing ────────────────────────────────────────────────────

    public record WeatherFogPreset(WeatherType weather, String presetName) {
        /**
         * Trims both fields and upper-cases the weather name, so " rain ; morning_mist " gives
         * (RAIN, "morning_mist"). An unknown name makes valueOf throw IllegalArgumentException.
         * Fewer than two fields throws ArrayIndexOutOfBoundsException, which the list validator
         * rules out for entries read from the config.
         */
        public static WeatherFogPreset parse(String raw) {
            String[] p = raw.split(";");
            return new WeatherFogPreset(WeatherType.valueOf(p[0].trim().toUpperCase()), p[1].trim());
        }
    }

    public record CycleStep(WeatherType weather, int durationMinutes, String message) {
        /**
         * "RAIN;15" has two fields, so the message falls back to "" and the result is (RAIN, 15,
         * ""). A non-integer duration such as "15.5" makes Integer.parseInt throw
         * NumberFormatException.
         */
        public static CycleStep parse(String raw) {
            String[] p = raw.split(";");
            String msg = p.length >= 3 ? p[2].trim() : "";
            return new CycleStep(WeatherType.valueOf(p[0].trim().toUpperCase()),
                    Integer.parseInt(p[1].trim()), msg);
        }
    }

    /**
     * The constant names must match the upper-cased type text in every config list, because each
     * parser resolves it with valueOf.
     */
    public enum WeatherType { CLEAR, RAIN, THUNDER }

    /**
     * Effet de potion appliqué aux joueurs sous la pluie/orage.
     *
     * @param effectId          ID de l'effet (ex: minecraft:slowness)
     * @param amplifier         Niveau (0 = I, 1 = II…)
     * @param requireSkyExposure true = uniquement sans étage/abri au-dessus
     * @param weatherType       RAIN = pluie + orage, THUNDER = orage uniquement
     */
    public record RainEffect(String effectId, int amplifier, boolean requireSkyExposure,
                              WeatherType weatherType) {
        /** Format : effectId;amplifier;requireSkyExposure;weatherType */
        public static RainEffect parse(String raw) {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so "yes" or
            // "1" in the third field means no sky exposure is required. A non-numeric amplifier
            // throws NumberFormatException.
            String[] p = raw.split(";");
            return new RainEffect(
                    p[0].trim(),
                    Integer.parseInt(p[1].trim()),
                    Boolean.parseBoolean(p[2].trim()),
                    WeatherType.valueOf(p[3].trim().toUpperCase())
            );
        }
    }
}
