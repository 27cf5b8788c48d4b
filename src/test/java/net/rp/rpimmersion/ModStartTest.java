/*
 * Checks that loading the mods registers the four config files with their defaults, the four
 * network payloads, the join-time syncs and the rpimmersion command tree.
 */
package net.rp.rpimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.rp.rpimmersion.config.CalendarConfig;
import net.rp.rpimmersion.config.ClientImmersionConfig;
import net.rp.rpimmersion.config.FogConfig;
import net.rp.rpimmersion.config.WeatherConfig;

import org.junit.jupiter.api.Test;

class ModStartTest extends GameTest {

    @Test
    void loadingRegistersConfigsPayloadsHandlersAndCommands() {
        // A value of each config reads its file (written with the defaults), as it would fail before loading
        assertEquals(60, FogConfig.ZONE_CHECK_INTERVAL_TICKS.get());
        assertTrue(WeatherConfig.ENABLE_WEATHER_SYSTEM.get());
        assertEquals("ACTION_BAR", CalendarConfig.DISPLAY_MODE.get());
        assertEquals(1.0, ClientImmersionConfig.CAMERA_SHAKE_INTENSITY_MULTIPLIER.get());
        for (String file : List.of("rpimmersion/rpimmersion-fog.toml", "rpimmersion/rpimmersion-weather.toml",
                "rpimmersion/rpimmersion-calendar.toml", "rpimmersion-client.toml"))
            assertTrue(Files.exists(Path.of("config", file)), file);
        // The key order records the order in which the payload types are registered.
        assertEquals("[rpimmersion:fog_sync, rpimmersion:camera_shake, rpimmersion:calendar_sync, rpimmersion:weather_sync]",
                PayloadRegistrar.PAYLOADS.keySet().toString());

        String joined = run("join alice 0 0 op");
        assertTrue(joined.contains("[alice <- rpimmersion:fog_sync]"), joined);
        assertTrue(joined.contains("[alice <- rpimmersion:calendar_sync]"), joined);
        // The default ACTION_BAR mode shows the start date on the joining client's action bar.
        assertTrue(joined.contains("[client action bar] Monday 01 January, An 1 — 06h00"), joined);
        // Only the three subcommands are offered after the command root.
        assertEquals("suggestions: fog, weather, calendar\n", run("suggest alice /rpimmersion "));
    }
}
