/*
 * Connects NeoForge fog viewport events on the client to ClientFogCache. Every color event first
 * records the vanilla color. Render events record the vanilla distances only on frames they leave
 * alone, so the cache keeps a vanilla target to fade back to. An override applies only when the
 * cache is active, the local setting allows it, and the server flags contain the bit for the
 * camera's fluid or fog mode.
 */
package net.rp.rpimmersion.client.fog;

import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.rp.rpimmersion.client.ClientPermissions;
import net.rp.rpimmersion.config.ClientImmersionConfig;
import net.rp.rpimmersion.config.FogConfig.FogPreset;

@EventBusSubscriber(modid = "rpimmersion", value = Dist.CLIENT)
public class FogEventHandler {

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        ClientFogCache.sampleVanillaColor(event.getRed(), event.getGreen(), event.getBlue());
        if (!shouldApply()) return;
        int flag = colorFlagFor(event.getCamera().getFluidInCamera());
        // The color check maps on fluid type alone, so sky and terrain share the terrain bit here.
        if ((ClientFogCache.getOverrideFlags() & flag) == 0) return;
        event.setRed(ClientFogCache.getCurrentRed());
        event.setGreen(ClientFogCache.getCurrentGreen());
        event.setBlue(ClientFogCache.getCurrentBlue());
    }

    @SubscribeEvent
    public static void onFogRender(ViewportEvent.RenderFog event) {
        int flag = renderFlagFor(event.getCamera().getFluidInCamera(), event.getMode());
        boolean applies = shouldApply() && (ClientFogCache.getOverrideFlags() & flag) != 0;
        if (!applies) {
            // Distances are recorded only on non-overridden frames, so during an override the
            // vanilla values keep the last unmodified ones.
            ClientFogCache.sampleVanillaDistances(event.getNearPlaneDistance(), event.getFarPlaneDistance());
            return;
        }
        event.setNearPlaneDistance(ClientFogCache.getCurrentStart());
        event.setFarPlaneDistance(ClientFogCache.getCurrentEnd());
        // Canceling the event makes the renderer use the changed near and far distances.
        event.setCanceled(true);
    }

    private static boolean shouldApply() {
        if (!ClientFogCache.isActive()) return false;
        // Players allowed to override may disable server fog in their client config. If that
        // config value is not yet available, get throws IllegalStateException and server fog
        // applies.
        if (ClientPermissions.canOverrideFog()) {
            try { return !ClientImmersionConfig.DISABLE_SERVER_FOG.get(); }
            catch (IllegalStateException ignored) {}
        }
        return true;
    }

    // Bit in the server's override flags that covers the given fog type
    private static int colorFlagFor(FogType type) {
        return switch (type) {
            case WATER -> FogPreset.FLAG_WATER;
            case LAVA -> FogPreset.FLAG_LAVA;
            case POWDER_SNOW -> FogPreset.FLAG_POWDER_SNOW;
            default -> FogPreset.FLAG_TERRAIN;
        };
    }

    /**
     * Unlike colorFlagFor, non-fluid cases split on fog mode, so sky fog checks FLAG_SKY and
     * terrain fog checks FLAG_TERRAIN.
     */
    private static int renderFlagFor(FogType type, FogRenderer.FogMode mode) {
        return switch (type) {
            case WATER -> FogPreset.FLAG_WATER;
            case LAVA -> FogPreset.FLAG_LAVA;
            case POWDER_SNOW -> FogPreset.FLAG_POWDER_SNOW;
            default -> mode == FogRenderer.FogMode.FOG_SKY ? FogPreset.FLAG_SKY : FogPreset.FLAG_TERRAIN;
        };
    }
}
