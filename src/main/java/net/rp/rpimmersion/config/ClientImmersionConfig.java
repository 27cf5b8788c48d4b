/*
 * Declares the per-client camera shake and fog settings in a NeoForge config spec, built once in
 * the static initializer from the shared BUILDER; by their descriptions, both settings apply only
 * when the server allows client override.
 */
package net.rp.rpimmersion.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side config.
 */
public class ClientImmersionConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue CAMERA_SHAKE_ENABLED;
    /**
     * Scales the server intensity within 0.0 to 2.0: a server value of 0.8 with a multiplier of
     * 0.5 gives 0.4, and the 2.0 maximum at most doubles it.
     */
    public static final ModConfigSpec.DoubleValue CAMERA_SHAKE_INTENSITY_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue DISABLE_SERVER_FOG;

    static {
        BUILDER.push("Camera Shake");

        CAMERA_SHAKE_ENABLED = BUILDER
                .comment("Enable camera shake effects (e.g. on lightning strike).\n" +
                        "Only takes effect if the server allows client override.")
                .define("cameraShakeEnabled", true);

        CAMERA_SHAKE_INTENSITY_MULTIPLIER = BUILDER
                .comment("Multiplier for camera shake intensity.\n" +
                        "1.0 = server value, 0.0 = disabled, 0.5 = half intensity.")
                .defineInRange("cameraShakeIntensityMultiplier", 1.0, 0.0, 2.0);

        BUILDER.pop();

        BUILDER.push("Fog");

        DISABLE_SERVER_FOG = BUILDER
                .comment("Disable all server-controlled fog effects for this client.\n" +
                        "Only takes effect if the server allows client override.")
                .define("disableServerFog", false);

        BUILDER.pop();

        // Built after both sections are popped, so both are in SPEC.
        SPEC = BUILDER.build();
    }
}
