/*
 * Holds two static flags, false at start and after reset, that decide whether local client config
 * may alter camera shake and fog; CameraShakeHandler checks the shake flag before applying its
 * config.
 */
package net.rp.rpimmersion.client;

public class ClientPermissions {

    private static boolean allowShakeOverride = false;
    private static boolean allowFogOverride = false;

    public static void setAllowShakeOverride(boolean allow) {
        allowShakeOverride = allow;
    }

    public static void setAllowFogOverride(boolean allow) {
        allowFogOverride = allow;
    }

    public static boolean canOverrideShake() {
        return allowShakeOverride;
    }

    public static boolean canOverrideFog() {
        return allowFogOverride;
    }

    public static void reset() {
        allowShakeOverride = false;
        allowFogOverride = false;
    }
}
