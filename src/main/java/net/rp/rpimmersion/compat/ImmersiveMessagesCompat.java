package net.rp.rpimmersion.compat;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.util.ColorUtil;

import toni.immersivemessages.api.ImmersiveMessage;

/**
 * Optional bridge towards ImmersiveMessages, falling back to vanilla messages when it is absent.
 */
public class ImmersiveMessagesCompat {

    private static final boolean AVAILABLE;

    static {
        boolean found = false;
        try {
            Class.forName("toni.immersivemessages.api.ImmersiveMessage");
            found = true;
        } catch (ClassNotFoundException ignored) {
        }
        AVAILABLE = found;

        if (AVAILABLE) {
            RpImmersion.LOGGER.info("[RPImmersion] ImmersiveMessages detected.");
        }
    }

    /**
     * Send a message to a player using the specified mode.
     *
     * @param player     Target player
     * @param rawMessage Raw message (may contain format codes)
     * @param mode       "IMMERSIVE", "ACTION_BAR" or anything else for chat
     */
    public static void sendMessage(ServerPlayer player, String rawMessage, String mode) {
        Component component = ColorUtil.parse(rawMessage);

        switch (mode.toUpperCase()) {
            case "IMMERSIVE" -> {
                if (AVAILABLE) {
                    try {
                        ImmersiveMessage.builder(4.0f, rawMessage)
                                .fadeIn(0.5f)
                                .fadeOut(0.5f)
                                .sendServer(player);
                        return;
                    } catch (Exception | NoClassDefFoundError ignored) {
                    }
                }
                player.displayClientMessage(component, true);
            }
            case "ACTION_BAR" -> player.displayClientMessage(component, true);
            default -> player.sendSystemMessage(component);
        }
    }

    public static boolean isAvailable() {
        return AVAILABLE;
    }
}
