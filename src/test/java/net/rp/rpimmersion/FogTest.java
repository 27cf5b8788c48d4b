/*
 * Checks which fog preset the server sends to each player, read back from the printed fog_sync
 * packets. Global day and night fog, biome patterns, the plugin's own zones, named zones from the
 * rpessentials config, the world border, weather fog and per-player overrides are stacked by the
 * LAYERS config and resolved in priority order. Zone checks run every 20 ticks, so each step ticks
 * that long before reading. Other tests cover sending only on change, forgetting a player on
 * logout, the master switch, and the commands with their errors.
 */
package net.rp.rpimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class FogTest extends GameTest {

    /**
     * The two %s slots take globalFogEnabled and zonePriorityOverGlobal; presets differ only in
     * red so each layer is told apart by name.
     */
    private static final String LAYERS = """
            ["World Border Fog"]
            worldBorderFogPreset = "border"
            ["Global Fog"]
            globalFogEnabled = %s
            globalFogDayPreset = "global_day"
            globalFogNightPreset = "global_night"
            zonePriorityOverGlobal = %s
            ["Fog Presets"]
            presets = ["border;0;0;0;1;8;0;ALL", "mine;0.1;0;0;1;9;0", "camp;0.2;0;0;1;9;0", "dark_day;0.3;0;0;1;9;0",
                       "dark_night;0.4;0;0;1;9;0", "village;0.5;0;0;1;9;0", "forest;0.6;0;0;1;9;0",
                       "global_day;0.7;0;0;1;9;0", "global_night;0.8;0;0;1;9;0", "rain;0.9;0;0;1;9;0"]
            ["Fog Zones"]
            zones = ["dark;100;0;50;dark;1;dark_day;dark_night", "camp;100;0;20;camp;5"]
            rpEssentialsZoneOverrides = ["village;village;1"]
            ["Fog Biomes"]
            biomes = ["minecraft:dark_*;forest;5"]
            ["Optimization"]
            zoneCheckIntervalTicks = 20
            """;

    /** The last fog preset sent to alice by these lines followed by one zone check interval. */
    private static String fogAfter(String... lines) {
        // The appended tick 20 matches the configured zone check interval, so every step gets one
        // check before reading.
        String[] all = Arrays.copyOf(lines, lines.length + 1);
        all[lines.length] = "tick 20";
        // Only alice's packets are matched; presetName may be empty, hence the star.
        Matcher m = Pattern.compile("\\[alice <- rpimmersion:fog_sync] FogSyncPacket\\[active=\\w+, presetName=(\\w*)")
                .matcher(run(all));
        // Returns null when no packet was sent, as happens when the fog did not change; each step
        // must therefore change the fog to be checked.
        String last = null;
        while (m.find()) last = m.group(1);
        return last;
    }

    @Test
    void zoneFogIsSentWithinTheCheckIntervalOnceAndLogoutForgetsThePlayer() {
        // purge is not defined in this file, so the zone uses one of the presets the mod offers by
        // default.
        config("rpimmersion/rpimmersion-fog.toml", """
                ["Fog Zones"]
                zones = ["camp;100;0;20;purge;5"]
                ["Optimization"]
                zoneCheckIntervalTicks = 20
                """);
        restart();
        assertTrue(run("join alice 0 0 op").contains("[alice <- rpimmersion:fog_sync] FogSyncPacket[active=false"));
        String entered = run("move alice 100 0", "tick 20");
        assertTrue(entered.contains("[alice <- rpimmersion:fog_sync] FogSyncPacket[active=true, presetName=purge, "
                + "red=0.3, green=0.0, blue=0.0, start=1.0, end=10.0, transitionSeconds=2.0, overrideFlags=1]"), entered);
        // The next check finds the same fog and sends nothing.
        assertFalse(run("tick 20").contains("fog_sync"), "an unchanged fog is not sent again");

        assertTrue(run("as alice /rpimmersion fog set player alice night_fog").contains("presetName=night_fog"));
        // Rejoining inside the zone brings back the zone fog, so the night_fog override was
        // dropped at logout.
        String rejoined = run("leave alice", "join alice 100 0 op");
        assertTrue(rejoined.contains("presetName=purge"), rejoined);

        // The %s toggles the master switch; a single globalFogPreset is used here instead of the
        // day and night pair.
        String switched = """
                ["Fog System"]
                enableFogSystem = %s
                ["Global Fog"]
                globalFogEnabled = true
                globalFogPreset = "night_fog"
                ["Optimization"]
                zoneCheckIntervalTicks = 20
                """;
        config("rpimmersion/rpimmersion-fog.toml", switched.formatted(false));
        // With the system off, neither bob's join nor alice's new override sends active fog.
        String off = run("join bob 0 0", "as alice /rpimmersion fog set player alice cursed_forest", "tick 20");
        assertFalse(off.contains("active=true"), "the master switch is off: " + off);
        config("rpimmersion/rpimmersion-fog.toml", switched.formatted(true));
        // Turning the switch back on applies the override that was stored while off for alice, and
        // the global preset for bob.
        String on = run("tick 20");
        assertTrue(on.contains("[alice <- rpimmersion:fog_sync] FogSyncPacket[active=true, presetName=cursed_forest")
                && on.contains("[bob <- rpimmersion:fog_sync] FogSyncPacket[active=true, presetName=night_fog"), on);
    }

    @Test
    void layersResolveInPriorityOrderWithDayAndNightPresets() {
        // The village zone comes from the rpessentials named zones and is tied to a preset by
        // rpEssentialsZoneOverrides.
        config("rpessentials-server.toml", "namedZones = [\"village;-100;0;10\"]");
        config("rpimmersion/rpimmersion-fog.toml", LAYERS.formatted(true, true));
        restart();
        // At day time 6000 with no other layer in reach, alice gets the global day preset, and at
        // 14000 the night one.
        assertEquals("global_day", fogAfter("time 6000", "join alice 0 300 op"));
        assertEquals("global_night", fogAfter("time 14000"));
        // The biome pattern minecraft:dark_* matches dark_forest and outranks global fog because
        // zones have priority here.
        assertEquals("forest", fogAfter("biome 300 0 minecraft:dark_forest", "move alice 300 0"));
        assertEquals("village", fogAfter("move alice -100 0"));
        // At 140 0 alice is only in the dark zone, which picks its night preset, then its day
        // preset once the time is set back.
        assertEquals("dark_night", fogAfter("move alice 140 0"));
        assertEquals("dark_day", fogAfter("time 6000"));
        // At 100 0 alice stands in both the dark and camp zones, and camp is what is sent.
        assertEquals("camp", fogAfter("move alice 100 0"));
        // The world border fog outranks every zone, and an admin player override outranks the
        // border.
        assertEquals("border", fogAfter("border 100"));
        assertEquals("mine", fogAfter("as alice /rpimmersion fog set player alice mine"));
    }

    @Test
    void withoutZonePriorityGlobalComesFirstAndWeatherFogLast() {
        // zonePriorityOverGlobal is false, so global fog is expected to come before zones.
        config("rpimmersion/rpimmersion-fog.toml", LAYERS.formatted(true, false));
        config("rpimmersion/rpimmersion-weather.toml", """
                ["Weather Fog Integration"]
                weatherFogPresets = ["RAIN;rain"]
                """);
        restart();
        // Inside camp, global day still wins.
        assertEquals("global_day", fogAfter("time 6000", "join alice 100 0 op"));
        // With global fog disabled the zone shows; fogAfter with no lines just waits one check
        // after the config change.
        config("rpimmersion/rpimmersion-fog.toml", LAYERS.formatted(false, false));
        assertEquals("camp", fogAfter());
        // At 0 300 no zone applies, so rain's weather fog is what remains.
        assertEquals("rain", fogAfter("move alice 0 300", "as alice /rpimmersion weather set RAIN"));
    }

    @Test
    void fogCommandsSetClearListReportAndReload() {
        run("join alice 0 0 op", "join bob 40 0");
        // A global fog is broadcast to every player, not only the one who ran the command.
        String set = run("as alice /rpimmersion fog set global night_fog");
        assertTrue(set.contains("[alice] [RPImmersion] Global fog set to: night_fog"), set);
        assertTrue(set.contains("[bob <- rpimmersion:fog_sync] FogSyncPacket[active=true, presetName=night_fog"), set);
        assertTrue(run("as alice /rpimmersion fog status").contains("Global override: night_fog"));
        String cleared = run("as alice /rpimmersion fog clear global");
        assertTrue(cleared.contains("[bob <- rpimmersion:fog_sync] FogSyncPacket[active=false"), cleared);

        assertTrue(run("as alice /rpimmersion fog set player bob purge").contains("[bob <- rpimmersion:fog_sync] FogSyncPacket[active=true, presetName=purge"));
        String unset = run("as alice /rpimmersion fog clear player bob");
        assertTrue(unset.contains("[alice] [RPImmersion] Fog cleared for bob"), unset);
        assertTrue(unset.contains("[bob <- rpimmersion:fog_sync] FogSyncPacket[active=false"), unset);

        // night_fog is one of the presets listed by default, and tab completion offers presets by
        // prefix.
        assertTrue(run("as alice /rpimmersion fog list").contains("night_fog — RGB(0.05,0.05,0.1) dist 5.0-30.0 (3.0s)"));
        assertEquals("suggestions: morning_mist\n", run("suggest alice /rpimmersion fog set global mo"));

        // bad has a non-numeric colour and short has too few fields; both are dropped, and the
        // written list replaces the defaults.
        config("rpimmersion/rpimmersion-fog.toml", """
                ["Fog Presets"]
                presets = ["ash;0.4;0.4;0.4;2;12;1;SKY", "bad;x;0;0;1;2;3", "short;1;2"]
                """);
        assertTrue(run("as alice /rpimmersion fog reload").contains("Fog config reloaded and synced."));
        String list = run("as alice /rpimmersion fog list");
        assertTrue(list.contains("ash — RGB(0.4,0.4,0.4) dist 2.0-12.0 (1.0s)"), list);
        assertFalse(list.contains("bad") || list.contains("short") || list.contains("night_fog"), list);
    }

    @Test
    void fogCommandMistakesAreRefused() {
        // Each refusal must print only the one error line shown.
        run("join alice 0 0 op", "join bob 40 0");
        assertEquals("[alice] [RPImmersion] Unknown preset: nope\n", run("as alice /rpimmersion fog set global nope"));
        assertEquals("[alice] [RPImmersion] Unknown preset: nope\n", run("as alice /rpimmersion fog set player bob nope"));
        // carol never joined, so the player argument fails.
        assertEquals("[alice] No player was found\n", run("as alice /rpimmersion fog clear player carol"));
        assertEquals("[bob] Unknown or incomplete command\n", run("as bob /rpimmersion fog list"));
        // Sent straight from the console with no player source, the command is treated as unknown.
        assertEquals("Unknown or incomplete command\n", run("rpimmersion fog list"));
        assertEquals("[alice] Unknown or incomplete command\n", run("as alice /rpimmersion fog set"));
    }
}
