// Stand-in for RpEssentials' schedule: the opening window the current local time falls in.
package net.rp.rpessentials;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import net.rp.rpessentials.config.RpEssentialsConfig;

public class RpEssentialsScheduleManager {

    /** The open window holding the current minute, or null when the server is closed. */
    public static String getActiveSchedule() {
        LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.MINUTES);
        for (String window : RpEssentialsConfig.OPENING_HOURS.get()) {
            String[] bounds = window.split("-");
            if (!now.isBefore(LocalTime.parse(bounds[0])) && !now.isAfter(LocalTime.parse(bounds[1]))) return window;
        }
        return null;
    }
}
