/*
 * Connects the weather manager to the server. It resets and reloads the manager on start and
 * resets it on stop. While the weather system is enabled it forwards every post-tick, it passes
 * each lightning strike's block position to the manager, and at login it sends the client its
 * shake-override permission.
 */
package net.rp.rpimmersion.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.config.WeatherConfig;
import net.rp.rpimmersion.network.WeatherSyncPacket;
import net.rp.rpimmersion.weather.WeatherManager;

/**
 * Écoute les événements du serveur pour le système météo :
 * - cycle et effets météo
 * - coups de foudre (camera shake)
 * - login (permissions initiales du client)
 */
public class WeatherServerEventHandler {

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        WeatherManager.reset();
        WeatherManager.get().reload();
        RpImmersion.LOGGER.info("[RPImmersion] Weather system ready.");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        WeatherManager.reset();
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // A config that is not loaded throws IllegalStateException, and this skips the tick just
        // like a disabled system.
        try { if (!WeatherConfig.ENABLE_WEATHER_SYSTEM.get()) return; }
        catch (IllegalStateException e) { return; }

        WeatherManager.get().tick(event.getServer());
    }

    // ── Foudre ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onLightningStruck(EntityStruckByLightningEvent event) {
        // The event fires for each entity a bolt hits, so a strike touching several entities
        // reaches the manager once per entity, and a strike that hits nothing never arrives here.
        if (!(event.getLightning() instanceof LightningBolt bolt)) return;

        // The event carries no server reference, so it is looked up. The lookup is null when no
        // server is running, and the strike is then ignored.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        WeatherManager.get().onLightningStruck(bolt.blockPosition(), server);
    }

    // ── Connexion ─────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Envoie les permissions initiales au client
        try {
            // If the config is not loaded yet, the exception skips the packet entirely rather than
            // sending a default value.
            boolean allowShake = WeatherConfig.ALLOW_CLIENT_SHAKE_OVERRIDE.get();
            PacketDistributor.sendToPlayer(player, new WeatherSyncPacket(allowShake, false));
        } catch (IllegalStateException ignored) {}
    }
}
