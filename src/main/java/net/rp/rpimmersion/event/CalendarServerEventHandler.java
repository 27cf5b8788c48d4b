/*
 * Ties the calendar manager to the server lifecycle. On start it resets the singleton and
 * initializes it with the server; on stop it saves and then resets. On each tick it advances the
 * calendar and, every 20th tick, refreshes the schedule pause. On login it syncs the calendar to
 * the player. Ticks and logins do nothing while the calendar is disabled or its config is not yet
 * loaded.
 */
package net.rp.rpimmersion.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.calendar.CalendarManager;
import net.rp.rpimmersion.config.CalendarConfig;

/**
 * Gère le cycle de vie du calendrier RP et la synchronisation côté serveur.
 */
public class CalendarServerEventHandler {

    /**
     * Per-handler tick count, kept between 0 and 19 by the reset below.
     */
    private int scheduleCheckTick = 0;

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        CalendarManager.reset();
        CalendarManager.get().initForServer(event.getServer());
        RpImmersion.LOGGER.info("[RPImmersion] Calendar system ready.");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Saving must come before reset, which would otherwise drop the in-memory state unsaved.
        CalendarManager.get().save();
        CalendarManager.reset();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // get() throws IllegalStateException before the config is loaded, and that case is treated
        // like a disabled calendar.
        try { if (!CalendarConfig.ENABLE_CALENDAR.get()) return; }
        catch (IllegalStateException e) { return; }

        // Vérification du schedule toutes les 20 ticks (~1 seconde)
        if (++scheduleCheckTick >= 20) {
            scheduleCheckTick = 0;
            CalendarManager.get().updateSchedulePause(event.getServer());
        }

        CalendarManager.get().tick(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        try { if (!CalendarConfig.ENABLE_CALENDAR.get()) return; }
        catch (IllegalStateException e) { return; }
        CalendarManager.get().syncToPlayer(player);
    }
}
