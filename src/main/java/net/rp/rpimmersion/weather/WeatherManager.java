/*
 * Watches the overworld's weather once per server tick and reacts to it. A change of state picks
 * the weather fog preset, pushes fog to all players and may broadcast a message. A timed cycle of
 * configured steps forces new weather by wall-clock time, rain gives players mob effects once a
 * second, and thunder may spawn extra lightning near players. One lazily created instance holds
 * the parsed presets and cycle steps, which reload must fill before tick uses them, while
 * onLightningStruck is called from elsewhere to send camera shake scaled by distance.
 */
package net.rp.rpimmersion.weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.compat.ImmersiveMessagesCompat;
import net.rp.rpimmersion.config.WeatherConfig;
import net.rp.rpimmersion.fog.FogManager;
import net.rp.rpimmersion.network.CameraShakePacket;

/**
 * Manages weather cycling, lightning control, weather-based fog switching,
 * rain side-effects, and sends CameraShakePackets on lightning strikes.
 */
public class WeatherManager {

    /**
     * Set back to null by reset, so the next get builds a fresh instance with empty presets and
     * steps.
     */
    private static WeatherManager instance;

    public static WeatherManager get() {
        // Created on first use; after reset, reload has to run again before presets or cycle steps
        // exist.
        if (instance == null) instance = new WeatherManager();
        return instance;
    }

    // ------------------------------------------------------------------ //
    // State
    // ------------------------------------------------------------------ //

    /** Preset name to use for each weather type. */
    private final Map<WeatherConfig.WeatherType, String> weatherFogPresets = new HashMap<>();

    /** Cycle steps loaded from config. */
    private final List<WeatherConfig.CycleStep> cycleSteps = new ArrayList<>();

    /** Index into cycleSteps of the current running step. */
    private int cycleStepIndex = 0;

    /** Wall-clock ms when the current cycle step started. */
    private long cycleStepStartMs = System.currentTimeMillis();

    /** Last weather type — used to detect changes. */
    private WeatherConfig.WeatherType lastWeather = null;

    /** The preset name currently active for weather fog. */
    private String currentWeatherFogPreset = null;

    /** Rain effect configs. */
    private final List<WeatherConfig.RainEffect> rainEffects = new ArrayList<>();

    /** Counter for rain effect application (every 20 ticks = 1 second). */
    private int rainEffectTick = 0;

    // ------------------------------------------------------------------ //
    // Initialization
    // ------------------------------------------------------------------ //

    public void reload() {
        // Both collections are cleared first so a reload replaces entries instead of appending;
        // for duplicate weather types in the presets list the later entry wins.
        weatherFogPresets.clear();
        cycleSteps.clear();

        try {
            for (String raw : WeatherConfig.WEATHER_FOG_PRESETS.get()) {
                try {
                    // A malformed entry is logged and skipped while the rest of the list still
                    // loads.
                    WeatherConfig.WeatherFogPreset p = WeatherConfig.WeatherFogPreset.parse(raw);
                    weatherFogPresets.put(p.weather(), p.presetName());
                } catch (Exception e) {
                    RpImmersion.LOGGER.warn("[WeatherManager] Invalid fog preset: '{}'", raw);
                }
            }

            for (String raw : WeatherConfig.WEATHER_CYCLE_STEPS.get()) {
                try {
                    // Steps keep their config order, which is the order the cycle walks through.
                    cycleSteps.add(WeatherConfig.CycleStep.parse(raw));
                } catch (Exception e) {
                    RpImmersion.LOGGER.warn("[WeatherManager] Invalid cycle step: '{}'", raw);
                }
            }

            RpImmersion.LOGGER.info("[WeatherManager] {} weather fog presets, {} cycle steps",
                    weatherFogPresets.size(), cycleSteps.size());
        } catch (IllegalStateException e) {
            // Reached when a config value cannot be read yet; whatever was parsed before the throw
            // stays in place.
            RpImmersion.LOGGER.warn("[WeatherManager] Config not loaded.");
        }
    }

    // ------------------------------------------------------------------ //
    // Server tick
    // ------------------------------------------------------------------ //

    public void tick(MinecraftServer server) {
        try {
            // An unreadable config counts as disabled, so nothing below runs.
            if (!WeatherConfig.ENABLE_WEATHER_SYSTEM.get()) return;
        } catch (IllegalStateException ignored) { return; }

        // Only the overworld's weather is read or changed.
        ServerLevel overworld = server.overworld();
        WeatherConfig.WeatherType current = getCurrentWeather(overworld);

        // Detect weather change
        if (current != lastWeather) {
            // lastWeather starts as null, so the first tick after creation or reset always runs
            // this, applying the preset and message for the starting weather with a null old
            // weather.
            onWeatherChanged(current, lastWeather, server);
            lastWeather = current;
        }

        // Cycle advancement
        tickCycle(server, overworld);

        // Rain side-effects (every 20 ticks)
        if (++rainEffectTick >= 20) {
            // The counter restarts at zero, so effects run once every 20 ticks, about once a
            // second.
            rainEffectTick = 0;
            tickRainEffects(server, overworld, current);
        }

        // Thunder lightning control
        if (current == WeatherConfig.WeatherType.THUNDER) {
            // Extra lightning only runs while the overworld reports thunder.
            tickExtraLightning(server, overworld);
        }
    }

    // ------------------------------------------------------------------ //
    // Weather change
    // ------------------------------------------------------------------ //

    private WeatherConfig.WeatherType getCurrentWeather(ServerLevel level) {
        // Thunder is tested before rain so a thundering level is reported as THUNDER rather than
        // RAIN.
        if (level.isThundering()) return WeatherConfig.WeatherType.THUNDER;
        if (level.isRaining()) return WeatherConfig.WeatherType.RAIN;
        return WeatherConfig.WeatherType.CLEAR;
    }

    private void onWeatherChanged(WeatherConfig.WeatherType newWeather,
                                  WeatherConfig.WeatherType oldWeather,
                                  MinecraftServer server) {
        // Update weather fog preset
        currentWeatherFogPreset = weatherFogPresets.get(newWeather);
        // Fog is pushed to every player right after the field changes; a weather with no
        // configured preset leaves it null.
        FogManager.get().syncToAll(server);

        // Weather messages
        try {
            // Returning here skips only the messages, because the fog was already synced above.
            if (!WeatherConfig.WEATHER_MESSAGES_ENABLED.get()) return;
            String msg = switch (newWeather) {
                case CLEAR    -> WeatherConfig.MSG_WEATHER_CLEAR.get();
                case RAIN     -> WeatherConfig.MSG_WEATHER_RAIN.get();
                case THUNDER  -> WeatherConfig.MSG_WEATHER_THUNDER.get();
            };
            String mode = WeatherConfig.WEATHER_MESSAGE_MODE.get();
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // The same text and mode go to each online player.
                ImmersiveMessagesCompat.sendMessage(p, msg, mode);
            }
        } catch (IllegalStateException ignored) { }
    }

    // ------------------------------------------------------------------ //
    // Weather cycling
    // ------------------------------------------------------------------ //

    private void tickCycle(MinecraftServer server, ServerLevel overworld) {
        try {
            if (!WeatherConfig.WEATHER_CYCLE_ENABLED.get()) return;
        } catch (IllegalStateException ignored) { return; }

        // With no valid steps the cycle never advances or changes weather.
        if (cycleSteps.isEmpty()) return;

        // The modulo guards against a reload that shrank the list, e.g. index 4 with 3 steps reads
        // step 1.
        WeatherConfig.CycleStep step = cycleSteps.get(cycleStepIndex % cycleSteps.size());
        long elapsedMs = System.currentTimeMillis() - cycleStepStartMs;
        // A step of 5 minutes gives 5 × 60000 = 300000 ms; the long literal keeps the product in
        // long arithmetic.
        long durationMs = step.durationMinutes() * 60_000L;

        // The current step's weather is never applied here; weather is only set when the next step
        // begins, so step 0's weather is not forced at startup.
        if (elapsedMs < durationMs) return;

        // Advance to next step
        cycleStepIndex = (cycleStepIndex + 1) % cycleSteps.size();
        // The timer restarts from now rather than from the planned end, so a late advance does not
        // shorten the next step.
        cycleStepStartMs = System.currentTimeMillis();
        // With steps CLEAR 10 and RAIN 5, rain is applied after 10 minutes and clear weather 5
        // minutes later, then the list wraps.
        WeatherConfig.CycleStep next = cycleSteps.get(cycleStepIndex);

        // Apply weather change in Minecraft
        applyWeather(overworld, next.weather());

        // Send cycle message
        if (!next.message().isEmpty()) {
            // Cycle messages are sent even when the weather-change message toggle is off; only a
            // non-empty step message is needed.
            try {
                String mode = WeatherConfig.WEATHER_MESSAGE_MODE.get();
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    ImmersiveMessagesCompat.sendMessage(p, next.message(), mode);
                }
            } catch (IllegalStateException ignored) { }
        }
    }

    /** Applies a weather type to the overworld. */
    private void applyWeather(ServerLevel level, WeatherConfig.WeatherType type) {
        // Vanilla's weather parameters are clear time, weather time, raining and thundering, all
        // times in ticks.
        switch (type) {
            case CLEAR   -> {
                // Rain and thunder levels are zeroed so the sky clears at once instead of fading.
                level.setRainLevel(0); level.setThunderLevel(0);
                // Clearing also turns off the vanilla weather cycle
                level.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, level.getServer());
                // 6000 ticks is five minutes of clear weather at 20 ticks per second.
                level.setWeatherParameters(6000, 0, false, false);
            }
            // RAIN and THUNDER do not turn the weather cycle rule back on after CLEAR disabled it.
            case RAIN    -> { level.setWeatherParameters(0, 6000, true,  false); }
            case THUNDER -> { level.setWeatherParameters(0, 6000, true,  true);  }
        }
    }

    // ------------------------------------------------------------------ //
    // Extra lightning (frequency multiplier)
    // ------------------------------------------------------------------ //

    private static final Random RNG = new Random();

    private void tickExtraLightning(MinecraftServer server, ServerLevel overworld) {
        try {
            double mult = WeatherConfig.LIGHTNING_FREQUENCY_MULTIPLIER.get();
            // A multiplier of 1 or less adds no lightning; vanilla lightning is left as is.
            if (mult <= 1.0) return;
            if (!WeatherConfig.LIGHTNING_CONTROL_ENABLED.get()) return;

            // Each tick, chance to spawn extra lightning near a random player
            double chance = (mult - 1.0) / 200.0; // normalize: 2x = 0.5% per tick
            // With a multiplier of 3 the chance is 2 / 200 = 0.01, about one extra bolt per 100
            // thunder ticks.
            if (RNG.nextDouble() > chance) return;

            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (players.isEmpty()) return;

            // One random online player is the centre for this tick's bolt.
            ServerPlayer target = players.get(RNG.nextInt(players.size()));

            int radius;
            // An unreadable radius falls back to 128 blocks.
            try { radius = WeatherConfig.LIGHTNING_SPAWN_RADIUS.get(); }
            catch (IllegalStateException e) { radius = 128; }

            double angle = RNG.nextDouble() * 2 * Math.PI;
            // Angle and distance are both uniform, so bolts land more densely near the player than
            // uniform sampling over the disc would give.
            double dist  = RNG.nextDouble() * radius;
            int targetX = (int) (target.getX() + Math.cos(angle) * dist);
            int targetZ = (int) (target.getZ() + Math.sin(angle) * dist);
            // Leaves are ignored in the height lookup, so the bolt lands on the ground or blocks
            // beneath tree canopies.
            int surfaceY = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    targetX, targetZ);
            BlockPos bolt = new BlockPos(targetX, surfaceY, targetZ);

            // Spawn lightning entity
            LightningBolt entity = EntityType.LIGHTNING_BOLT.create(overworld);
            // create can return null, in which case no bolt is spawned.
            if (entity != null) {
                // The bolt sits at the block's corner coordinates, not its centre.
                entity.moveTo(bolt.getX(), bolt.getY(), bolt.getZ());
                overworld.addFreshEntity(entity);
            }
        } catch (IllegalStateException ignored) { }
    }

    // ------------------------------------------------------------------ //
    // Rain side-effects
    // ------------------------------------------------------------------ //

    private void tickRainEffects(MinecraftServer server, ServerLevel overworld,
                                 WeatherConfig.WeatherType currentWeather) {
        try {
            // An unreadable toggle counts as disabled.
            if (!WeatherConfig.RAIN_EFFECTS_ENABLED.get()) return;
        } catch (IllegalStateException e) { return; }

        boolean isRain    = currentWeather == WeatherConfig.WeatherType.RAIN
                         || currentWeather == WeatherConfig.WeatherType.THUNDER;
        boolean isThunder = currentWeather == WeatherConfig.WeatherType.THUNDER;

        // THUNDER also counts as rain, so rain-only effects apply during storms too.
        if (!isRain) return; // no side-effects in clear weather

        List<? extends String> rawEffects;
        try { rawEffects = WeatherConfig.RAIN_EFFECTS.get(); }
        catch (IllegalStateException e) { return; }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (String raw : rawEffects) {
                WeatherConfig.RainEffect cfg;
                // Entries are parsed on every run for each player; a malformed one is skipped
                // silently.
                try { cfg = WeatherConfig.RainEffect.parse(raw); }
                catch (Exception e) { continue; }

                // Skip thunder-only effects during rain
                if (cfg.weatherType() == WeatherConfig.WeatherType.THUNDER && !isThunder) continue;

                // Skip if player is under shelter (simplified: check if sky is visible)
                if (cfg.requireSkyExposure()) {
                    // isRainingAt requires open sky and precipitation at the player's block, so a
                    // sheltered player gets no effect.
                    if (!player.serverLevel().isRainingAt(player.blockPosition())) continue;
                }

                // An effect id missing from the registry yields a null holder and that effect is
                // skipped.
                var holder = BuiltInRegistries.MOB_EFFECT
                        .getHolder(ResourceLocation.parse(cfg.effectId()))
                        .orElse(null);
                if (holder == null) continue;

                // 40 ticks so it refreshes before expiring
                player.addEffect(new MobEffectInstance(holder, 40, cfg.amplifier(), false, false, false));
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Lightning strike — camera shake
    // ------------------------------------------------------------------ //

    /**
     * Computes intensity based on distance and sends CameraShakePacket to nearby players.
     */
    public void onLightningStruck(BlockPos lightningPos, MinecraftServer server) {
        try {
            // Reading the config inside one try means an unreadable value cancels the shake for
            // every player.
            if (!WeatherConfig.LIGHTNING_SHAKE_ENABLED.get()) return;
            double maxDist      = WeatherConfig.LIGHTNING_SHAKE_MAX_DISTANCE.get();
            double maxIntensity = WeatherConfig.LIGHTNING_SHAKE_MAX_INTENSITY.get();
            float  duration     = WeatherConfig.LIGHTNING_SHAKE_DURATION_SECONDS.get().floatValue();

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Squared distance between block positions, so comparisons stay in squared blocks.
                double dist = player.blockPosition().distSqr(lightningPos);
                double maxDistSq = maxDist * maxDist;
                if (dist > maxDistSq) continue;

                // Intensity decreases with distance
                double ratio = 1.0 - (dist / maxDistSq);
                float intensity = (float) (maxIntensity * ratio);

                // A player at exactly the max distance still receives a packet, with intensity 0.
                PacketDistributor.sendToPlayer(player,
                        new CameraShakePacket(intensity, duration));
            }
        } catch (IllegalStateException ignored) { }
    }

    // ------------------------------------------------------------------ //
    // Public getters
    // ------------------------------------------------------------------ //

    public String getCurrentWeatherFogPreset() {
        // Stays null until a weather change maps to a configured preset.
        return currentWeatherFogPreset;
    }

    /** Resets state. */
    public static void reset() {
        // Only the reference is dropped; the next get starts from defaults and needs a reload.
        instance = null;
    }
}
