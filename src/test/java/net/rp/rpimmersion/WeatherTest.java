/*
 * Checks the weather system through commands and console lines: the fog preset tied to each
 * weather type, weather messages in three display modes, the timed weather cycle, status effects
 * by weather and sky exposure, extra lightning near players, and camera shake from strikes. Config
 * files are rewritten between steps and picked up without a restart, except the cycle, which the
 * test restarts the server to load.
 */
package net.rp.rpimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WeatherTest extends GameTest {

    private static void weatherConfig(String toml) {
        config("rpimmersion/rpimmersion-weather.toml", toml);
    }

    /**
     * The %s takes the message mode: IMMERSIVE, ACTION_BAR or CHAT.
     */
    private static String messages(String mode) {
        return """
                ["Weather Messages"]
                weatherMessagesEnabled = true
                weatherMessageMode = "%s"
                """.formatted(mode);
    }

    @Test
    void aWeatherChangeSetsItsFogPresetAndTellsPlayersInTheConfiguredMode() {
        weatherConfig(messages("IMMERSIVE"));
        run("join alice 0 0 op", "tick");
        // In IMMERSIVE mode the message shows as a 4-second immersive overlay, and rain maps to
        // morning_mist fog by default.
        String rain = run("as alice /rpimmersion weather set RAIN", "tick");
        assertTrue(rain.contains("[alice immersive 4.0s] Rain begins to fall."), rain);
        assertTrue(run("as alice /rpimmersion weather status").contains("Fog preset: morning_mist"));

        weatherConfig(messages("ACTION_BAR"));
        assertTrue(run("as alice /rpimmersion weather set THUNDER", "tick").contains("[alice action bar] A storm is coming..."));
        weatherConfig(messages("CHAT"));
        assertTrue(run("as alice /rpimmersion weather set CLEAR", "tick").contains("[alice] The sky is clearing..."));
        // Clear weather has no fog preset.
        assertTrue(run("as alice /rpimmersion weather status").contains("Fog preset: none"));
    }

    @Test
    void aCycleStepOfZeroMinutesAdvancesOnTheNextTickWithItsMessage() {
        // Zero-minute steps last a single tick; the thunder step carries its own message, printed
        // without its colour code.
        weatherConfig("""
                ["Weather Auto Cycle"]
                weatherCycleEnabled = true
                weatherCycleSteps = ["CLEAR;0", "THUNDER;0;§8Thunder rolls.", "RAIN;30"]
                """);
        // The cycle is loaded at server start, so a restart is needed for the new steps to run.
        restart();
        run("join alice 0 0 op");
        assertTrue(run("tick").contains("[alice] Thunder rolls."));
        assertTrue(run("as alice /rpimmersion weather status").contains("Weather: THUNDER"));
        run("tick");
        assertTrue(run("as alice /rpimmersion weather status").contains("Weather: RAIN"));
        run("tick 5");
        assertTrue(run("as alice /rpimmersion weather status").contains("Weather: RAIN"), "a 30-minute step holds");
    }

    @Test
    void rainEffectsReachOnlyPlayersUnderTheSky() {
        // Each entry gives effect id, amplifier, a true or false flag and the weather; an unknown
        // id is skipped without stopping the other entries.
        weatherConfig("""
                ["Rain Effects"]
                rainEffects = ["minecraft:slowness;0;true;RAIN", "minecraft:weakness;1;false;THUNDER", "minecraft:nope;0;false;RAIN"]
                """);
        // The roof over bob's spot shuts him off from the sky while alice stays open to it.
        run("join alice 0 0 op", "join bob 10 10", "roof 10 10");
        assertFalse(run("tick 20").contains("effect"), "no effect in clear weather");
        String rain = run("as alice /rpimmersion weather set RAIN", "tick 20");
        // Slowness is flagged true and reaches only alice; bob under the roof does not get it.
        assertTrue(rain.contains("[alice effect] minecraft:slowness amplifier 0 for 40 ticks"), rain);
        assertFalse(rain.contains("[bob effect]") || rain.contains("weakness"), rain);

        String thunder = run("as alice /rpimmersion weather set THUNDER", "tick 20");
        // Weakness is flagged false, so it reaches bob under his roof during thunder.
        assertTrue(thunder.contains("[bob effect] minecraft:weakness amplifier 1 for 40 ticks"), thunder);
        // After the weather clears no renewal comes, and 40 ticks let the last 40-tick slowness
        // run out.
        assertTrue(run("as alice /rpimmersion weather set CLEAR", "tick 40").contains("[alice effect] minecraft:slowness ended"));
    }

    @Test
    void extraLightningStrikesNearPlayersOnlyInThunder() {
        // A multiplier of 20 makes strikes frequent enough to appear within 200 ticks of thunder.
        weatherConfig("""
                ["Lightning Control"]
                lightningControlEnabled = true
                lightningFrequencyMultiplier = 20.0
                lightningSpawnRadius = 16
                """);
        run("join alice 0 0 op");
        // Rain alone brings no extra lightning.
        assertFalse(run("as alice /rpimmersion weather set RAIN", "tick 200").contains("[lightning"));
        assertTrue(run("as alice /rpimmersion weather set THUNDER", "tick 200").contains("[lightning"));
    }

    @Test
    void aStrikeShakesNearbyCamerasLessWithDistance() {
        // The strike hits near alice; bob is about 50 blocks away and carol 200.
        run("join alice 0 0 op", "join bob 50 0", "join carol 200 0");
        String strike = run("lightning 1 1");
        // Intensity falls with distance, so bob's shake is weaker than alice's and carol is beyond
        // reach.
        assertTrue(strike.contains("[alice <- rpimmersion:camera_shake] CameraShakePacket[intensity=0.59988, durationSeconds=0.8]"), strike);
        assertTrue(strike.contains("[bob <- rpimmersion:camera_shake] CameraShakePacket[intensity=0.45588, durationSeconds=0.8]"), strike);
        assertFalse(strike.contains("carol"), strike);
        assertFalse(run("frame").contains("yaw 0.00 pitch 0.00"), "the camera shakes");
        // The 0.8-second shake is over after 0.9 seconds.
        assertTrue(run("wait 0.9", "frame").contains("yaw 0.00 pitch 0.00"), "the shake is over");
        assertEquals("[lightning at 500 64 500]\n", run("lightning 500 500"), "a strike hitting nobody shakes nothing");
    }

    @Test
    void weatherCommandsSetReportAndReload() {
        run("join alice 0 0 op", "join bob 40 0");
        // Thunder maps to the purge fog preset by default.
        assertTrue(run("as alice /rpimmersion weather set THUNDER").contains("[alice] [RPImmersion] Weather: THUNDER"));
        run("tick");
        String status = run("as alice /rpimmersion weather status");
        assertTrue(status.contains("Weather: THUNDER") && status.contains("Fog preset: purge"), status);
        // The type is upper-cased before lookup, so hail is reported as HAIL.
        assertEquals("[alice] [RPImmersion] Unknown type: HAIL\n", run("as alice /rpimmersion weather set hail"));
        assertEquals("[bob] Unknown or incomplete command\n", run("as bob /rpimmersion weather status"));

        weatherConfig("""
                ["Weather Fog Integration"]
                weatherFogPresets = ["RAIN;night_fog"]
                """);
        // Reload picks up the new rain-to-night_fog mapping for the next weather change.
        assertTrue(run("as alice /rpimmersion weather reload").contains("[alice] [RPImmersion] Weather reloaded."));
        run("as alice /rpimmersion weather set RAIN", "tick");
        assertTrue(run("as alice /rpimmersion weather status").contains("Fog preset: night_fog"));
    }
}
