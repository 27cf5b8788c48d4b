/*
 * Decides whether a server player is staff: when the RpEssentials permissions class was found at
 * class load, its isStaff answer is used, and when that class is absent or the call throws an
 * Exception, operator permission level 2 decides.
 */
package net.rp.rpimmersion.compat;

import net.minecraft.server.level.ServerPlayer;
import net.rp.rpessentials.RpEssentialsPermissions;

/**
 * Effective permission checker used by the RPImmersion commands.
 */
public class StaffChecker {

    private static final boolean RPE_AVAILABLE;

    static {
        // Probed once at class initialization, so each isStaff call only reads this cached flag.
        boolean found = false;
        try {
            Class.forName("net.rp.rpessentials.RpEssentialsPermissions");
            found = true;
        } catch (ClassNotFoundException ignored) {
        }
        RPE_AVAILABLE = found;
    }

    public static boolean isStaff(ServerPlayer player) {
        if (player == null) return false;
        if (RPE_AVAILABLE) {
            try {
                return RpEssentialsPermissions.isStaff(player);
            } catch (Exception ignored) {
            }
        }
        return player.hasPermissions(2);
    }
}
