/*
 * Adds a decaying random jitter to the camera's yaw and pitch for a set time after trigger.
 * trigger stores intensity and duration and starts the clock. onCameraAngles then runs for every
 * camera-angle computation. It adds the wall-clock time since the previous call, ends the shake
 * once the duration passes, and otherwise scales the jitter by an envelope that falls from 1
 * toward 0.
 */
package net.rp.rpimmersion.client.camera;

import java.util.Random;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.rp.rpimmersion.client.ClientPermissions;
import net.rp.rpimmersion.config.ClientImmersionConfig;

@EventBusSubscriber(modid = "rpimmersion", value = Dist.CLIENT)
public class CameraShakeHandler {

    private static final Random RNG = new Random();
    private static float intensity = 0f;
    private static float durationMs = 0f;
    private static float elapsedMs = 0f;
    private static long lastFrameMs = -1L;
    private static boolean shakeActive = false;

    public static void trigger(float serverIntensity, float serverDurationSeconds) {
        // Local config is consulted only when the shake override is permitted; if it is not loaded
        // yet, the IllegalStateException is swallowed and the incoming value stands.
        if (ClientPermissions.canOverrideShake()) {
            try {
                if (!ClientImmersionConfig.CAMERA_SHAKE_ENABLED.get()) return;
                double multiplier = ClientImmersionConfig.CAMERA_SHAKE_INTENSITY_MULTIPLIER.get();
                serverIntensity *= (float) multiplier;
            } catch (IllegalStateException ignored) {}
        }
        // A zero or negative result, including one from a zero multiplier, leaves any running
        // shake untouched.
        if (serverIntensity <= 0f) return;
        intensity = serverIntensity;
        durationMs = serverDurationSeconds * 1000f;
        elapsedMs = 0f;
        lastFrameMs = System.currentTimeMillis();
        shakeActive = true;
    }

    public static void reset() {
        shakeActive = false;
        intensity = 0f;
        elapsedMs = 0f;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!shakeActive) return;

        long now = System.currentTimeMillis();
        if (lastFrameMs < 0L) { lastFrameMs = now; return; }

        float delta = now - lastFrameMs;
        lastFrameMs = now;
        elapsedMs += delta;

        if (elapsedMs >= durationMs) { shakeActive = false; return; }

        float progress = elapsedMs / durationMs;
        // A square-root falloff drops quickly at first. At 25% progress the envelope is 0.5, so
        // intensity 2 gives yaw within ±3 and pitch within ±1.5.
        float envelope = (float)(1.0 - Math.pow(progress, 0.5));
        float currentIntensity = intensity * envelope;

        float yawDelta = (RNG.nextFloat() * 2f - 1f) * currentIntensity * 3.0f;
        float pitchDelta = (RNG.nextFloat() * 2f - 1f) * currentIntensity * 1.5f;

        event.setYaw(event.getYaw() + yawDelta);
        event.setPitch(event.getPitch() + pitchDelta);
    }
}
