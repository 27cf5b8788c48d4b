// Stand-in for RpEssentials' permissions: staff are players of permission level 2 or more.
package net.rp.rpessentials;

import net.minecraft.server.level.ServerPlayer;

public class RpEssentialsPermissions {
    public static boolean isStaff(ServerPlayer player) {
        return player != null && player.hasPermissions(2);
    }
}
