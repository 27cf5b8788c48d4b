/*
 * Drives the calendar through console lines and checks its sync packets, its status text and the
 * world's daylight rule. It covers the timer clock and the clock that follows the Minecraft day
 * time, pauses from the admin and from a closed schedule, the set, advance and reload commands,
 * and date rollover with a custom month layout. Each test joins alice as an operator first,
 * because the status helper runs its command as her.
 */
package net.rp.rpimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

class CalendarTest extends GameTest {

    /**
     * Writes the calendar TOML, which the mod reads on the next tick without a restart.
     */
    private static void calendarConfig(String toml) {
        config("rpimmersion/rpimmersion-calendar.toml", toml);
    }

    /**
     * Only works after alice has joined as an op; otherwise the command is refused as unknown.
     */
    private static String status() {
        return run("as alice /rpimmersion calendar status");
    }

    /**
     * Reads the overworld's daylight cycle rule, which a calendar pause turns off and an unpause
     * turns back on.
     */
    private static boolean daylightCycle() {
        return ServerLifecycleHooks.getCurrentServer().overworld().getGameRules().getRule(GameRules.RULE_DAYLIGHT).get();
    }

    /**
     * Turns off the day sync so the calendar runs on its own tick counter at two ticks per RP
     * minute.
     */
    @Test
    void theTimerClockAdvancesPausesAndIsKeptInTheWorld() {
        calendarConfig("""
                ["Calendar System"]
                minecraftDaySync = false
                ["Time Ratio"]
                ticksPerRpMinute = 2
                """);
        // A fresh world starts at Year 1, month 1, day 1, 06h00, unpaused, and the join itself
        // sends the first sync.
        assertTrue(run("join alice 0 0 op").contains("[alice <- rpimmersion:calendar_sync] CalendarSyncPacket[year=1, month=1, day=1, hour=6, minute=0, dayOfWeek=0, paused=false"));
        // Ten ticks at two ticks per RP minute make five minutes, so 06h00 becomes 06h05.
        String ticked = run("tick 10");
        assertTrue(ticked.contains("[alice <- rpimmersion:calendar_sync] CalendarSyncPacket[year=1, month=1, day=1, hour=6, minute=5,"), ticked);
        assertTrue(status().contains("Year 1 M1 D1 6h05"));

        // Pausing broadcasts a sync with paused=true and also stops the daylight cycle.
        String paused = run("as alice /rpimmersion calendar pause true");
        assertTrue(paused.contains("[alice] [RPImmersion] Calendar paused.") && paused.contains("paused=true"), paused);
        assertFalse(daylightCycle());
        // While paused the clock does not move, so no sync goes out and the display still reads
        // 06h05.
        assertFalse(run("tick 10").contains("calendar_sync"));
        assertTrue(status().contains("Display: Monday 01 January, An 1 — 06h05 (paused)"));

        // Two ticks after unpausing add one RP minute, giving the 6h06 that must survive the
        // restart.
        run("as alice /rpimmersion calendar pause false", "tick 2");
        assertTrue(daylightCycle());
        restart();
        run("join alice 0 0 op");
        assertTrue(status().contains("Year 1 M1 D1 6h06"), "calendar.json keeps the date across restarts");
    }

    /**
     * Uses the default day sync, where day time 0 is 06h00 on day 1 and each 1000 ticks is one
     * hour.
     */
    @Test
    void theMinecraftDaySyncClockFollowsTheDayTimeAndFreezesItWhenPaused() {
        // After the tick the day time is 12000, twelve hours past 06h00, which gives 18h00.
        run("join alice 0 0 op", "time 11999", "tick");
        assertTrue(status().contains("Year 1 M1 D1 18h00"));
        // Day time 18000 is 24 hours past the 06h00 start, so the date turns to day 2 at 0h00.
        run("time 17999", "tick");
        assertTrue(status().contains("Year 1 M1 D2 0h00"), "the start hour carries past midnight into the next day");
        // Day time 48000 is two full days past the start: day 3 at 06h00, a Wednesday when day 1
        // is Monday.
        run("time 47999", "tick");
        assertTrue(status().contains("Display: Wednesday 03 January, An 1 — 06h00"));
        restart();
        run("join alice 0 0 op", "tick");
        assertTrue(status().contains("Year 1 M1 D3 6h00"), "the world keeps its day time across restarts");

        // With the day time frozen by the pause, 100 ticks leave the date at 6h00.
        run("as alice /rpimmersion calendar pause true", "tick 100");
        assertFalse(daylightCycle());
        assertTrue(status().contains("Year 1 M1 D3 6h00"));
    }

    /**
     * A one-minute opening window two hours from now keeps the schedule closed for the whole test.
     */
    @Test
    void aClosedScheduleAndNotOnlyTheAdminPausesTheCalendar() {
        String minute = LocalTime.now().plusHours(2).format(DateTimeFormatter.ofPattern("HH:mm"));
        config("rpessentials-server.toml", "openingHours = [\"" + minute + "-" + minute + "\"]");
        run("join alice 0 0 op");
        // The closed schedule alone sends paused=true and stops the daylight cycle.
        String closed = run("tick 20");
        assertTrue(closed.contains("paused=true"), closed);
        assertFalse(daylightCycle());
        // Status still reports the admin flag as unpaused, which shows the schedule pause is kept
        // apart from it.
        assertTrue(status().contains("Paused: false"), "the admin pause is not set");

        // A window covering the whole day reopens the schedule; the next sync carries paused=false
        // and daylight resumes.
        config("rpessentials-server.toml", "openingHours = [\"00:00-23:59\"]");
        assertTrue(run("tick 20").contains("paused=false"));
        assertTrue(daylightCycle());
    }

    @Test
    void calendarCommandsSetAdvanceAndSync() {
        // Bob joins without op so he can receive the broadcast syncs but cannot use the commands.
        run("join alice 0 0 op", "join bob 40 0");
        assertTrue(run("as alice /rpimmersion calendar set 3 2 15 10 30")
                .contains("[alice] [RPImmersion] Calendar set: Tuesday 15 February, An 3 — 10h30"));
        // The day-sync clock follows the day time, so after a tick status must still read the date
        // that was set.
        run("tick 2");
        assertTrue(status().contains("Year 3 M2 D15 10h30"), "the set date moved the day time it follows");
        // An advance broadcasts a sync to every online player, bob included.
        String advanced = run("as alice /rpimmersion calendar advance 45");
        assertTrue(advanced.contains("Advanced 45 RP minutes.") && advanced.contains("[bob <- rpimmersion:calendar_sync]"), advanced);
        run("tick 2");
        assertTrue(status().contains("Year 3 M2 D15 11h25"));
        // Reload also pushes a sync to all players.
        assertTrue(run("as alice /rpimmersion calendar reload").contains("[bob <- rpimmersion:calendar_sync]"));
        // 03h00 falls before the 06h00 start hour, so it would map to the day-time span of the
        // previous day.
        assertTrue(run("as alice /rpimmersion calendar set 3 2 15 3 0").contains("Calendar set: Tuesday 15 February, An 3 — 03h00"),
                "an hour before the start hour is kept on the day asked");

        // Month 0 is rejected by the integer argument's minimum of 1 before the command runs.
        assertEquals("[alice] Integer must not be less than 1, found 0\n", run("as alice /rpimmersion calendar set 1 0 1"));
        assertEquals("[alice] Invalid boolean, expected true or false but found 'maybe'\n", run("as alice /rpimmersion calendar pause maybe"));
        // Bob is no operator, so the command is hidden from him and reported as unknown.
        assertEquals("[bob] Unknown or incomplete command\n", run("as bob /rpimmersion calendar status"));
    }

    @Test
    void datesRollOverMonthsAndYears() {
        run("join alice 0 0 op");
        // 1200 RP minutes are 20 hours; from day 30 of month 1 they carry the date into month 2,
        // and from month 12 into year 2.
        run("as alice /rpimmersion calendar set 1 1 30", "as alice /rpimmersion calendar advance 1200");
        assertTrue(status().contains("Year 1 M2 D1 0h00"));
        run("as alice /rpimmersion calendar set 1 12 30", "as alice /rpimmersion calendar advance 1200");
        assertTrue(status().contains("Year 2 M1 D1 0h00"));
        // A huge negative advance is clamped at the very start of the calendar rather than going
        // below year 1.
        run("as alice /rpimmersion calendar advance -999999");
        assertTrue(status().contains("Year 1 M1 D1 6h00"), "the clock does not go before the start date");

        // Three months of 2, 3 and 1 days and no day names; the empty weekday leaves a double
        // space in the display.
        calendarConfig("""
                ["Calendar Structure"]
                monthNames = ["Frost", "Thaw", "Bloom"]
                daysPerMonth = [2, 3, 1]
                dayNames = []
                """);
        // Day 3 is the last day of Thaw, so the advance moves into Bloom.
        run("as alice /rpimmersion calendar set 1 2 3", "as alice /rpimmersion calendar advance 1200");
        assertTrue(status().contains("Display:  01 Bloom, An 1 — 00h00"));
        // Bloom has a single day, so the next advance wraps to Frost of year 2.
        run("as alice /rpimmersion calendar advance 1200");
        assertTrue(status().contains("Display:  01 Frost, An 2 — 00h00"));
    }
}
