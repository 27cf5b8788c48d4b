/*
 * Holds the last calendar text received from the server and shows it on the client. The text is
 * drawn in the top-left corner when the configured mode is HUD or BOTH, and pushed to the action
 * bar when the mode is ACTION_BAR or BOTH. update stores a packet's text and sends it to the
 * action bar at once, clientTick resends it on a countdown, and reset clears all state. Every path
 * does nothing until a non-empty string has been received, and the mode is compared in upper case,
 * so "both" also matches.
 */
package net.rp.rpimmersion.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.rp.rpimmersion.config.CalendarConfig;
import net.rp.rpimmersion.network.CalendarSyncPacket;

/**
 * CalendarHudCache
 *
 * Client-side cache for the synced calendar string.
 * Supports the display modes HUD, ACTION_BAR and BOTH.
 */
@EventBusSubscriber(modid = "rpimmersion", value = Dist.CLIENT)
public class CalendarHudCache {

    private static String displayString  = "";
    private static boolean received      = false;
    /**
     * Counts down clientTick calls; starting at zero lets the first call after a reset send
     * immediately.
     */
    private static int     actionBarCooldown = 0;

    public static void update(CalendarSyncPacket packet) {
        displayString = packet.displayString();
        received      = true;
        sendToActionBarIfNeeded();
    }

    public static void reset() {
        displayString     = "";
        received          = false;
        actionBarCooldown = 0;
    }

    /**
     * Sends to the action bar when the display mode permits it.
     * Called on every packet receipt.
     */
    private static void sendToActionBarIfNeeded() {
        if (!received || displayString.isEmpty()) return;
        try {
            String mode = CalendarConfig.DISPLAY_MODE.get().toUpperCase();
            if (!mode.equals("ACTION_BAR") && !mode.equals("BOTH")) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null)
                mc.player.displayClientMessage(Component.literal(displayString), true);
        } catch (IllegalStateException ignored) {}
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!received || displayString.isEmpty()) return;
        try {
            String mode = CalendarConfig.DISPLAY_MODE.get().toUpperCase();
            if (!mode.equals("HUD") && !mode.equals("BOTH")) return;
        } catch (IllegalStateException ignored) { return; }

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int x = 4, y = 4;
        // The backing box extends 2 pixels past the text on each side, from (2,2) to (text width +
        // 6, line height + 6), with alpha 0x88 giving translucent black.
        g.fill(x - 2, y - 2, x + mc.font.width(Component.literal(displayString)) + 2, y + mc.font.lineHeight + 2, 0x88000000);
        g.drawString(mc.font, displayString, x, y, 0xFFFFFF, true);
    }

    /** Action-bar refresh every second (20 ticks). */
    public static void clientTick() {
        if (!received || displayString.isEmpty()) return;
        try {
            String mode = CalendarConfig.DISPLAY_MODE.get().toUpperCase();
            if (!mode.equals("ACTION_BAR") && !mode.equals("BOTH")) return;
        } catch (IllegalStateException ignored) { return; }

        // Pre-decrement: from 0 it becomes -1, so the text is sent and the counter set to 20. The
        // next 19 calls count 19 down to 1 and return, and the 20th call reaches 0 and sends
        // again.
        if (--actionBarCooldown > 0) return;
        actionBarCooldown = 20;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null)
            mc.player.displayClientMessage(Component.literal(displayString), true);
    }

    public static String getDisplayString() { return displayString; }
}
