/*
 * Checks what a player's client renders, using printed frames of fog colour and distances, camera
 * yaw and pitch, HUD boxes and action-bar text. Fog presets are written and the server restarted
 * so start-up loads them. Each preset string gives name, red, green, blue, start, end, transition
 * seconds and optional override flags. The tests follow fog easing in and out, which fog types
 * each flag touches, the calendar display modes, and how client settings give way to server
 * permissions and are reset when the player leaves.
 */
package net.rp.rpimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rp.rpimmersion.client.ClientPermissions;

import org.junit.jupiter.api.Test;

class ClientTest extends GameTest {

    /**
     * The frame text when no server fog applies, used to check that fog has fully cleared.
     */
    private static final String VANILLA = "fog colour 0.70 0.80 1.00 | terrain 172.8-192.0 | sky 0.0-192.0";

    /**
     * The restart is needed because the presets are read at server start-up; slow has a one-second
     * transition, and deep, void name override flags.
     */
    private static void presets() {
        config("rpimmersion/rpimmersion-fog.toml", """
                ["Fog Presets"]
                presets = ["slow;0.1;0.2;0.3;4;40;1.0", "deep;0;0.1;0.4;1;6;0;WATER,SKY", "dusk;0.5;0.5;0.5;2;20;0",
                           "void;0;0;0;1;8;0;ALL"]
                """);
        restart();
    }

    /**
     * Extracts the red channel from the first "fog colour" value; the assertion fails the test if
     * a frame has none.
     */
    private static float red(String frame) {
        Matcher m = Pattern.compile("fog colour ([\\d.]+)").matcher(frame);
        assertTrue(m.find(), frame);
        return Float.parseFloat(m.group(1));
    }

    @Test
    void serverFogEasesInAndClearsBackToVanilla() {
        presets();
        run("join alice 0 0 op", "frame");
        // Half a second into the one-second transition of slow, red must lie between the vanilla
        // 0.7 and the target 0.1.
        run("as alice /rpimmersion fog set global slow", "tick", "wait 0.5", "tick");
        float halfway = red(run("frame"));
        assertTrue(halfway > 0.15f && halfway < 0.65f, "red " + halfway + " is on its way from 0.7 to 0.1");
        // After 1.1 seconds in all the transition is complete and the preset's exact colour and
        // distances show.
        assertTrue(run("wait 0.6", "tick", "frame").contains("fog colour 0.10 0.20 0.30 | terrain 4.0-40.0 | sky 0.0-192.0"));

        // Clearing eases back to vanilla over the same kind of transition instead of snapping.
        run("as alice /rpimmersion fog clear global", "tick", "wait 0.5", "tick");
        float back = red(run("frame"));
        assertTrue(back > 0.15f && back < 0.65f, "red " + back + " is on its way back to 0.7");
        assertTrue(run("wait 0.6", "tick", "tick", "frame").contains(VANILLA));
    }

    @Test
    void overrideFlagsChooseTheFogTypesAndFluids() {
        presets();
        // deep names WATER and SKY, so the plain frame keeps vanilla terrain fog and colour and
        // changes only the sky distances.
        run("join alice 0 0 op", "as alice /rpimmersion fog set global deep", "tick");
        assertTrue(run("frame").contains("fog colour 0.70 0.80 1.00 | terrain 172.8-192.0 | sky 1.0-6.0"));
        // In water the full preset applies; lava is not in deep's flags and stays vanilla.
        assertTrue(run("frame WATER").contains("fog colour 0.00 0.10 0.40 | terrain 1.0-6.0 | sky 1.0-6.0"));
        assertTrue(run("frame LAVA").contains(VANILLA));
        // ALL covers every fog type, so even powder snow takes the void preset.
        run("as alice /rpimmersion fog set global void", "tick");
        assertTrue(run("frame POWDER_SNOW").contains("fog colour 0.00 0.00 0.00 | terrain 1.0-8.0 | sky 1.0-8.0"));
    }

    @Test
    void theCalendarShowsOnTheHudTheActionBarBothOrNeither() {
        String[] modes = { "HUD", "ACTION_BAR", "BOTH", "NONE" };
        for (String mode : modes) {
            // Each mode is written before alice joins, and she leaves at the end so the next mode
            // starts from a fresh join.
            config("rpimmersion/rpimmersion-calendar.toml", "[Display]\ndisplayMode = \"" + mode + "\"");
            String shown = run("join alice 0 0 op", "tick 20", "frame", "leave alice");
            // The minute is left open because the twenty ticks may have moved the clock past
            // 06h00.
            boolean hud = shown.contains("hud box 2,2-204,15 \"Monday 01 January, An 1 — 06h0");
            boolean bar = shown.contains("[client action bar] Monday 01 January, An 1 — 06h0");
            assertEquals(mode.equals("HUD") || mode.equals("BOTH"), hud, mode + ": " + shown);
            assertEquals(mode.equals("ACTION_BAR") || mode.equals("BOTH"), bar, mode + ": " + shown);
        }
    }

    @Test
    void clientSettingsApplyOnlyWhereTheServerAllowsAndResetOnDisconnect() {
        // The client asks for no camera shake and no server fog; only the shake is allowed by the
        // server's defaults.
        config("rpimmersion-client.toml", """
                ["Camera Shake"]
                cameraShakeEnabled = false
                [Fog]
                disableServerFog = true
                """);
        presets();
        run("join alice 0 0 op", "lightning 0 0");
        assertTrue(run("frame").contains("yaw 0.00 pitch 0.00"), "the client turned the shake off");
        run("as alice /rpimmersion fog set player alice dusk", "tick");
        assertTrue(run("frame").contains("fog colour 0.50 0.50 0.50"), "the server does not allow fog override");

        // Leaving resets the client permissions received from the server.
        run("leave alice");
        assertFalse(ClientPermissions.canOverrideShake());
        assertTrue(run("join alice 0 0 op", "frame").contains(VANILLA), "the fog left with the player");

        // Once the server forbids a shake override, the client's setting is ignored and the strike
        // moves the camera again.
        config("rpimmersion/rpimmersion-weather.toml", "[\"Lightning Camera Shake\"]\nallowClientShakeOverride = false");
        run("leave alice", "join alice 0 0 op", "lightning 0 0");
        assertFalse(run("frame").contains("yaw 0.00 pitch 0.00"), "the server enforces its shake");
    }
}
