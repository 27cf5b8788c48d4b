/*
 * Runs the fog manager for the server's lifetime: it resets and reloads on start and resets on
 * stop. Every ZONE_CHECK_INTERVAL_TICKS ticks, or 60 if the config is not loaded, it re-syncs fog
 * to all online players. At login it syncs fog and sends a WeatherSyncPacket with the
 * shake-override permission. At logout it drops the player's cache entry by UUID.
 */
package net.rp.rpimmersion.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.config.FogConfig;
import net.rp.rpimmersion.config.WeatherConfig;
import net.rp.rpimmersion.fog.FogManager;
import net.rp.rpimmersion.network.WeatherSyncPacket;

/**
 * Gère le cycle de vie du système de brouillard et la synchronisation joueur.
 */
public class FogServerEventHandler {

    /**
     * Counts ticks since the last sync and is set back to 0 each time a sync runs.
     */
    private int tickCounter = 0;

    // ── Lifecycle serveur ─────────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        FogManager.reset();
        FogManager.get().reload();
        RpImmersion.LOGGER.info("[RPImmersion] Fog system ready.");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FogManager.reset();
    }

    // ── Connexion / déconnexion ───────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FogManager.get().syncToPlayer(player);
        // Envoie aussi les permissions des éléments atmosphériques
        sendClientPermissions(player);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removes this player's cached fog state so the manager no longer holds it after logout.
        FogManager.get().clearPlayerCache(player.getUUID());
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        int interval;
        try {
            interval = FogConfig.ZONE_CHECK_INTERVAL_TICKS.get();
        } catch (IllegalStateException e) {
            // The fallback of 60 ticks, about three seconds, is used while the config is
            // unavailable.
            interval = 60;
        }

        // With an interval of 60, the counter reaches 60 on the 60th tick, all players sync and
        // the count restarts. Any interval of 1 or less syncs on every tick.
        if (++tickCounter < interval) return;
        tickCounter = 0;

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            FogManager.get().syncToPlayer(player);
        }
    }

    // ── Helpers privés ────────────────────────────────────────────────────────

    private void sendClientPermissions(ServerPlayer player) {
        // These defaults are sent when the config cannot be read. allowFog is never reassigned, so
        // the packet always carries false for fog.
        boolean allowShake = true;
        boolean allowFog   = false;

        // Lire les valeurs config (défensivement)
        try { allowShake = WeatherConfig.ALLOW_CLIENT_SHAKE_OVERRIDE.get(); }
        catch (IllegalStateException ignored) {}

        PacketDistributor.sendToPlayer(player,
                new WeatherSyncPacket(allowShake, allowFog));
    }
}
