/*
 * Client-only listener that advances the fog and calendar HUD caches once per client tick. On
 * logout it clears those caches, the camera shake and both override permissions, so values from
 * one server do not carry into the next connection.
 */
package net.rp.rpimmersion.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.client.camera.CameraShakeHandler;
import net.rp.rpimmersion.client.fog.ClientFogCache;
import net.rp.rpimmersion.client.hud.CalendarHudCache;

@EventBusSubscriber(modid = "rpimmersion", value = Dist.CLIENT)
public class ClientEventHandler {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientFogCache.tick();
        CalendarHudCache.clientTick();
    }

    @SubscribeEvent
    public static void onDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientFogCache.reset();
        CameraShakeHandler.reset();
        CalendarHudCache.reset();
        // Both override flags return to false, so client config cannot alter shake or fog until
        // they are set again.
        ClientPermissions.reset();
        RpImmersion.LOGGER.info("[RPImmersion] Client caches reset on disconnect.");
    }
}
