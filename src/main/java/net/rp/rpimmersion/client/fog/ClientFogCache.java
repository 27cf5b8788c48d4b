/*
 * Holds the client's fog state in static fields and blends it over wall-clock time from a starting
 * snapshot toward a target. While no override runs, vanilla samples feed the current values
 * directly. setTargetFog starts a blend toward server-supplied values, and clearFog starts a blend
 * back to the last sampled vanilla values using the previous duration. tick must be called
 * repeatedly to advance the blend and, once a clear finishes, to drop the override. The getters
 * expose the blended values to the renderer.
 */
package net.rp.rpimmersion.client.fog;

import net.rp.rpimmersion.config.FogConfig.FogPreset;

public class ClientFogCache {

    private static boolean active = false;
    /**
     * True while fading back to vanilla; isActive keeps reporting true until that fade completes.
     */
    private static boolean clearPending = false;
    private static int overrideFlags = FogPreset.FLAG_TERRAIN;

    private static float fromRed, fromGreen, fromBlue, fromStart, fromEnd;
    private static float targetRed, targetGreen, targetBlue, targetStart, targetEnd;

    private static float transitionProgress = 1f;
    private static float transitionDurationMs = 0f;
    /**
     * Duration that clearFog reuses; it stays at 2000 ms until the first setTargetFog call.
     */
    private static float lastTransitionDurationMs = 2000f;
    /**
     * -1 means no tick time is recorded yet, so tick only stores the time and does not advance.
     */
    private static long lastTickMs = -1L;

    private static float currentRed, currentGreen, currentBlue, currentStart, currentEnd;
    private static float vanillaRed, vanillaGreen, vanillaBlue, vanillaStart, vanillaEnd;

    public static void sampleVanillaColor(float r, float g, float b) {
        vanillaRed = r; vanillaGreen = g; vanillaBlue = b;
        // During an override, vanilla samples only refresh the clear target, so the blended
        // current values are not overwritten.
        if (!active && !clearPending) {
            currentRed = r; currentGreen = g; currentBlue = b;
        }
    }

    public static void sampleVanillaDistances(float start, float end) {
        vanillaStart = start; vanillaEnd = end;
        if (!active && !clearPending) {
            currentStart = start; currentEnd = end;
        }
    }

    public static void setTargetFog(float r, float g, float b, float start, float end,
                                    float transitionSeconds, int flags) {
        overrideFlags = flags;
        // Starting from the current blended values lets a new target interrupt a running
        // transition without a visible jump.
        fromRed = currentRed; fromGreen = currentGreen; fromBlue = currentBlue;
        fromStart = currentStart; fromEnd = currentEnd;
        targetRed = r; targetGreen = g; targetBlue = b;
        targetStart = start; targetEnd = end;
        // Negative seconds clamp to 0, which makes the next tick snap straight to the target.
        transitionDurationMs = Math.max(0f, transitionSeconds * 1000f);
        lastTransitionDurationMs = transitionDurationMs;
        transitionProgress = 0f;
        lastTickMs = System.currentTimeMillis();
        active = true;
        clearPending = false;
    }

    public static void clearFog() {
        // Does nothing when no override exists or a clear is already running, so repeated calls do
        // not restart the fade.
        if (!active || clearPending) return;
        fromRed = currentRed; fromGreen = currentGreen; fromBlue = currentBlue;
        fromStart = currentStart; fromEnd = currentEnd;
        targetRed = vanillaRed; targetGreen = vanillaGreen; targetBlue = vanillaBlue;
        targetStart = vanillaStart; targetEnd = vanillaEnd;
        transitionDurationMs = lastTransitionDurationMs;
        transitionProgress = 0f;
        lastTickMs = System.currentTimeMillis();
        clearPending = true;
    }

    public static void reset() {
        active = false; clearPending = false;
        currentRed = currentGreen = currentBlue = currentStart = currentEnd = 0f;
        vanillaRed = vanillaGreen = vanillaBlue = vanillaStart = vanillaEnd = 0f;
        fromRed = fromGreen = fromBlue = fromStart = fromEnd = 0f;
        targetRed = targetGreen = targetBlue = targetStart = targetEnd = 0f;
        transitionProgress = 1f; transitionDurationMs = 0f;
        lastTransitionDurationMs = 2000f; lastTickMs = -1L; overrideFlags = FogPreset.FLAG_TERRAIN;
    }

    public static void tick() {
        if (!active && !clearPending) return;
        if (transitionProgress >= 1f) {
            // The finished clear is detected on the call after progress reaches 1, so the override
            // drops one tick after the final blend step.
            if (clearPending) { active = false; clearPending = false; }
            return;
        }
        long now = System.currentTimeMillis();
        if (lastTickMs < 0L) { lastTickMs = now; return; }
        float elapsed = now - lastTickMs;
        lastTickMs = now;
        // Progress grows by elapsed/duration; for example, 500 ms elapsed with a 2000 ms duration
        // adds 0.25.
        transitionProgress = transitionDurationMs <= 0f
            ? 1f
            : Math.min(1f, transitionProgress + (elapsed / transitionDurationMs));
        float t = easeInOut(transitionProgress);
        currentRed   = lerp(fromRed,   targetRed,   t);
        currentGreen = lerp(fromGreen, targetGreen, t);
        currentBlue  = lerp(fromBlue,  targetBlue,  t);
        currentStart = lerp(fromStart, targetStart, t);
        currentEnd   = lerp(fromEnd,   targetEnd,   t);
    }

    public static boolean isActive()       { return active || clearPending; }
    public static float getCurrentRed()    { return currentRed; }
    public static float getCurrentGreen()  { return currentGreen; }
    public static float getCurrentBlue()   { return currentBlue; }
    public static float getCurrentStart()  { return currentStart; }
    public static float getCurrentEnd()    { return currentEnd; }
    public static float getVanillaEnd()    { return vanillaEnd; }
    public static int getOverrideFlags()   { return overrideFlags; }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * Quadratic ease-in-out with zero slope at both ends: 0.25 gives 0.125, 0.5 gives 0.5, and
     * 0.75 gives 0.875.
     */
    private static float easeInOut(float t) {
        return t < 0.5f ? 2f * t * t : 1f - (-2f * t + 2f) * (-2f * t + 2f) / 2f;
    }
}
