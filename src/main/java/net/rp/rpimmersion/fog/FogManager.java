/*
 * Picks one fog packet for each online player from a layered chain of sources, and sends it only
 * when it differs from the last packet sent to that player. reload() parses config strings into
 * cached presets, zones, biomes and RpEssentials overrides, sorting the last three by descending
 * priority so the first match wins. resolve() walks command overrides, the world border, zones,
 * RpEssentials zones, biomes, global settings and weather, and the zone-priority switch decides
 * where the global step falls. Command overrides live in the lazily created singleton and survive
 * reload(), but reset() discards them.
 */
package net.rp.rpimmersion.fog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;
import net.rp.rpimmersion.PatternUtils;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.config.FogConfig;
import net.rp.rpimmersion.network.FogSyncPacket;
import net.rp.rpimmersion.weather.WeatherManager;

/**
 * Resolves the correct FogSyncPacket for every online player,
 * considering player overrides, the WorldBorder, fog zones, RPE zones, biomes,
 * weather and global settings.
 */
public class FogManager {

    /**
     * Created on first get(); after reset() the next get() builds a fresh manager with empty
     * caches and no overrides, so reload() must run again before any preset resolves.
     */
    private static FogManager instance;

    public static FogManager get() {
        if (instance == null) instance = new FogManager();
        return instance;
    }

    public static void reset() { instance = null; }

    // Cached data from config
    private final Map<String, FogConfig.FogPreset>          presets = new HashMap<>();
    /**
     * Zones, biomes and overrides are kept sorted highest priority first, so resolution can stop
     * at the first match.
     */
    private final List<FogConfig.FogZone>                   zones   = new ArrayList<>();
    private final List<FogConfig.FogBiome>                  biomes  = new ArrayList<>();
    private final List<FogConfig.RpEssentialsZoneOverride>  rpeOverrides = new ArrayList<>();

    // Runtime overrides (commands override config)
    private final Map<UUID, String> playerOverrides = new HashMap<>();
    /**
     * Null means no command override; when set, resolveGlobal uses it even if global fog is
     * disabled in config.
     */
    private String globalCommandOverride = null;

    // Sync cache
    private final Map<UUID, FogSyncPacket> lastSentPacket = new HashMap<>();

    // ── Init ─────────────────────────────────────────────────────────────

    public void reload() {
        // Command overrides are not cleared here, so they outlive a config reload.
        presets.clear();
        zones.clear();
        biomes.clear();
        rpeOverrides.clear();
        PatternUtils.clearCache();
        // Emptying the sent cache makes the next syncToPlayer resend, even if the resolved packet
        // is unchanged.
        lastSentPacket.clear();

        // Config getters throw IllegalStateException before the config is loaded; the caches then
        // stay empty and every layer resolves to nothing.
        try {
            // Presets
            for (String s : FogConfig.FOG_PRESETS.get()) {
                try {
                    var p = FogConfig.FogPreset.parse(s);
                    // A later preset with the same name replaces an earlier one.
                    presets.put(p.name(), p);
                } catch (Exception e) {
                    RpImmersion.LOGGER.warn("[FogManager] Invalid preset: '{}' — {}", s, e.getMessage());
                }
            }

            // Zones
            for (String s : FogConfig.FOG_ZONES.get()) {
                try {
                    zones.add(FogConfig.FogZone.parse(s));
                } catch (Exception e) {
                    RpImmersion.LOGGER.warn("[FogManager] Invalid zone: '{}'", s);
                }
            }
            // List.sort is stable, so zones of equal priority keep their config order.
            zones.sort(Comparator.comparingInt(FogConfig.FogZone::priority).reversed());

            // Biomes
            for (String s : FogConfig.FOG_BIOMES.get()) {
                try {
                    biomes.add(FogConfig.FogBiome.parse(s));
                } catch (Exception e) {
                    RpImmersion.LOGGER.warn("[FogManager] Invalid biome: '{}'", s);
                }
            }
            biomes.sort(Comparator.comparingInt(FogConfig.FogBiome::priority).reversed());

            // RPE overrides
            for (String s : FogConfig.RPESSENTIALS_ZONE_OVERRIDES.get()) {
                try {
                    rpeOverrides.add(FogConfig.RpEssentialsZoneOverride.parse(s));
                } catch (Exception e) {
                    RpImmersion.LOGGER.warn("[FogManager] Invalid RPE override: '{}'", s);
                }
            }
            rpeOverrides.sort(Comparator.comparingInt(FogConfig.RpEssentialsZoneOverride::priority).reversed());

            RpImmersion.LOGGER.info("[FogManager] {} presets, {} zones, {} biomes, {} RPE overrides",
                presets.size(), zones.size(), biomes.size(), rpeOverrides.size());

        } catch (IllegalStateException e) {
            RpImmersion.LOGGER.warn("[FogManager] Config not loaded yet.");
        }
    }

    // ── Resolution ────────────────────────────────────────────────────────

    /**
     * Resolve the fog packet for a player.
     * Chain: player override → worldBorder → zones → RPE → biomes → global;
     * without zone priority: global → zones → RPE → biomes → weather.
     */
    public FogSyncPacket resolve(ServerPlayer player) {
        // Master switch: no fog at all while the system is off
        try { if (!FogConfig.ENABLE_FOG_SYSTEM.get()) return FogSyncPacket.inactive(); }
        catch (IllegalStateException ignored) {}

        // 0. Command override (highest priority, one per player)
        if (playerOverrides.containsKey(player.getUUID())) {
            // A name with no matching preset yields the inactive packet here instead of falling
            // through to later layers.
            return buildPacket(playerOverrides.get(player.getUUID()));
        }

        // 1. WorldBorder fog
        FogSyncPacket border = resolveWorldBorder(player);
        // Null means border fog is off, the player is inside the border, or no preset is
        // configured.
        if (border != null) return border;

        boolean isDaytime = isDaytime(player);
        boolean zonePriority = getZonePriority();

        // When zone priority is off, any active global fog, from config or command, hides zones,
        // RpEssentials zones, biomes and weather.
        if (zonePriority) {
            // Standard order: zones → RPE → biome → global
            FogSyncPacket zone = resolveZone(player, isDaytime);
            if (zone != null) return zone;

            FogSyncPacket rpe = resolveRpEssentials(player, isDaytime);
            if (rpe != null) return rpe;

            FogSyncPacket biome = resolveBiome(player, isDaytime);
            if (biome != null) return biome;

            FogSyncPacket global = resolveGlobal(isDaytime);
            // In this branch weather is never consulted, so a null global ends in the inactive
            // packet.
            if (global != null) return global;
        } else {
            // No zone priority: global first, then dynamic layers, then weather
            FogSyncPacket global = resolveGlobal(isDaytime);
            if (global != null) return global;

            // Dynamic layers only apply when global is off
            FogSyncPacket zone = resolveZone(player, isDaytime);
            if (zone != null) return zone;

            FogSyncPacket rpe = resolveRpEssentials(player, isDaytime);
            if (rpe != null) return rpe;

            FogSyncPacket biome = resolveBiome(player, isDaytime);
            if (biome != null) return biome;

            // Weather can inject fog even when global is off
            String weatherFog = WeatherManager.get().getCurrentWeatherFogPreset();
            // Weather fog applies only if the named preset was loaded; otherwise resolution ends
            // inactive.
            if (weatherFog != null && presets.containsKey(weatherFog)) {
                return buildPacket(weatherFog);
            }
        }

        // 2. Inactive
        return FogSyncPacket.inactive();
    }

    private FogSyncPacket resolveWorldBorder(ServerPlayer player) {
        try {
            if (!FogConfig.WORLD_BORDER_FOG_ENABLED.get()) return null;
            var border = player.serverLevel().getWorldBorder();
            boolean outside = !border.isWithinBounds(player.blockPosition());
            if (!outside) return null;
            String preset = FogConfig.WORLD_BORDER_FOG_PRESET.get();
            // An empty name disables this layer, but a non-empty unknown name returns a non-null
            // inactive packet and stops the chain.
            return preset.isEmpty() ? null : buildPacket(preset);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private FogSyncPacket resolveZone(ServerPlayer player, boolean isDaytime) {
        double px = player.getX();
        double pz = player.getZ();
        // Zones are in priority order, so the first zone containing the player's horizontal
        // position wins.
        for (FogConfig.FogZone zone : zones) {
            if (!zone.contains(px, pz)) continue;
            String preset = pickDayNight(zone.presetName(), zone.dayPreset(), zone.nightPreset(), isDaytime);
            return buildPacket(preset);
        }
        return null;
    }

    private FogSyncPacket resolveRpEssentials(ServerPlayer player, boolean isDaytime) {
        if (rpeOverrides.isEmpty()) return null;

        // Get RPE zone by checking which circular zone the player is in
        // Using reflection to read RpEssentialsConfig.NAMED_ZONES
        try {
            // The class is looked up on every call; if RpEssentials is absent,
            // ClassNotFoundException makes this layer return null.
            Class<?> cfgClass = Class.forName(
                "net.rp.rpessentials.config.RpEssentialsConfig");
            @SuppressWarnings("unchecked")
            var namedZones = (List<String>)
                ((ModConfigSpec.ConfigValue<?>)
                    cfgClass.getField("NAMED_ZONES").get(null)).get();

            double px = player.getX();
            double pz = player.getZ();

            // Each entry is read as name;x;z;radius, and entries with fewer than four fields are
            // skipped. A number that fails to parse throws, ending the whole check through the
            // generic catch.
            for (String def : namedZones) {
                String[] p = def.split(";");
                if (p.length < 4) continue;
                double cx = Double.parseDouble(p[1].trim());
                double cz = Double.parseDouble(p[2].trim());
                double r  = Double.parseDouble(p[3].trim());
                double dx = px - cx, dz = pz - cz;
                // Compares squared distances to avoid a square root: center (0,0), radius 10,
                // player at (6,8) gives 36+64=100 ≤ 100, so the player is inside.
                if (dx*dx + dz*dz <= r*r) {
                    String zoneName = p[0].trim();
                    // Find matching override; otherwise keep checking further zones
                    for (var o : rpeOverrides) {
                        if (o.zoneName().equalsIgnoreCase(zoneName)) {
                            String preset = pickDayNight(o.presetName(), o.dayPreset(), o.nightPreset(), isDaytime);
                            return buildPacket(preset);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // RpEssentials not installed — skip silently
        } catch (Exception e) {
            RpImmersion.LOGGER.debug("[FogManager] RPE zone check error: {}", e.getMessage());
        }
        return null;
    }

    private FogSyncPacket resolveBiome(ServerPlayer player, boolean isDaytime) {
        if (biomes.isEmpty()) return null;
        // The holder may carry no resource key, in which case the biome layer is skipped.
        var biomeKey = player.level().getBiome(player.blockPosition()).unwrapKey()
            .map(k -> k.location())
            .orElse(null);
        if (biomeKey == null) return null;
        String biomeId = biomeKey.toString();
        for (FogConfig.FogBiome fb : biomes) {
            // The first biome entry, in priority order, whose pattern matches the full biome id
            // wins.
            if (!PatternUtils.matches(biomeId, fb.biomePattern())) continue;
            String preset = pickDayNight(fb.presetName(), fb.dayPreset(), fb.nightPreset(), isDaytime);
            return buildPacket(preset);
        }
        return null;
    }

    private FogSyncPacket resolveGlobal(boolean isDaytime) {
        // The command override is checked before the config switch, so it works even when global
        // fog is disabled.
        if (globalCommandOverride != null) {
            return buildPacket(globalCommandOverride);
        }
        try {
            if (!FogConfig.GLOBAL_FOG_ENABLED.get()) return null;
            String day   = FogConfig.GLOBAL_FOG_DAY_PRESET.get();
            String night = FogConfig.GLOBAL_FOG_NIGHT_PRESET.get();
            String base  = FogConfig.GLOBAL_FOG_PRESET.get();
            String preset = pickDayNight(base, day, night, isDaytime);
            // An empty resolved name means no global fog, letting the else branch in resolve()
            // continue to the dynamic layers.
            return preset.isEmpty() ? null : buildPacket(preset);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    private String pickDayNight(String base, String dayPreset, String nightPreset, boolean isDaytime) {
        // An empty day or night preset falls back to the base preset, so entries without a
        // day/night split use one preset all day.
        if (isDaytime && !dayPreset.isEmpty()) return dayPreset;
        if (!isDaytime && !nightPreset.isEmpty()) return nightPreset;
        return base;
    }

    private boolean isDaytime(ServerPlayer player) {
        // Only the position within the day counts: a day time of 25500 gives 1500, which is
        // daytime under the 1000–13000 fallback window.
        long time = player.serverLevel().getDayTime() % 24000;
        try {
            int dayStart  = FogConfig.DAY_START_TICK.get();
            int nightStart = FogConfig.NIGHT_START_TICK.get();
            // If the configured day start is not below the night start, this is never true and the
            // night preset is always chosen.
            return time >= dayStart && time < nightStart;
        } catch (IllegalStateException e) {
            return time >= 1000 && time < 13000;
        }
    }

    private FogSyncPacket buildPacket(String presetName) {
        // Every layer returns through here, so an empty or unknown name becomes the inactive
        // packet rather than null.
        if (presetName == null || presetName.isEmpty()) return FogSyncPacket.inactive();
        FogConfig.FogPreset p = presets.get(presetName);
        if (p == null) return FogSyncPacket.inactive();
        return FogSyncPacket.from(presetName, p);
    }

    private boolean getZonePriority() {
        // Before the config loads, zone priority defaults to on.
        try { return FogConfig.ZONE_PRIORITY_OVER_GLOBAL.get(); }
        catch (IllegalStateException e) { return true; }
    }

    // ── Sync ─────────────────────────────────────────────────────────────

    public void syncToPlayer(ServerPlayer player) {
        FogSyncPacket packet = resolve(player);
        FogSyncPacket last   = lastSentPacket.get(player.getUUID());
        // On a player's first sync there is no cached packet, so the comparison fails and the
        // packet is sent; afterwards, sending depends on FogSyncPacket equality.
        if (!packet.equals(last)) {
            PacketDistributor.sendToPlayer(player, packet);
            lastSentPacket.put(player.getUUID(), packet);
            RpImmersion.LOGGER.debug("[Fog] → {} '{}'", player.getName().getString(), packet.presetName());
        }
    }

    public void syncToAll(MinecraftServer server) {
        // Clearing first forces every player to receive a packet, even if nothing changed.
        lastSentPacket.clear();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            syncToPlayer(p);
        }
    }

    public void clearPlayerCache(UUID uuid) {
        // Removing the entry means the player's next sync always sends a packet.
        lastSentPacket.remove(uuid);
        // Also drops the player's command override
        playerOverrides.remove(uuid);
    }

    // ── Commands ─────────────────────────────────────────────────────────

    public void setGlobalOverride(String presetName) {
        // Passing null removes the global command override.
        this.globalCommandOverride = presetName;
    }

    public void setPlayerOverride(UUID uuid, String presetName) {
        if (presetName == null) {
            playerOverrides.remove(uuid);
        } else {
            playerOverrides.put(uuid, presetName);
        }
    }

    public String getGlobalOverride() { return globalCommandOverride; }

    // ── Accessors ────────────────────────────────────────────────────────

    public Map<String, FogConfig.FogPreset> getPresets()           { return Collections.unmodifiableMap(presets); }
    /**
     * These are read-only views of the live collections, so they reflect later reloads.
     */
    public List<FogConfig.FogZone>          getZones()             { return Collections.unmodifiableList(zones); }
    public List<FogConfig.FogBiome>         getBiomes()            { return Collections.unmodifiableList(biomes); }
    public boolean hasPreset(String n)                             { return presets.containsKey(n); }
}
