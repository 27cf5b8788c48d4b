/*
 * Declares the server settings of the RP calendar in one NeoForge config spec: a master section,
 * the tick-to-minute-to-hour-to-day ratios, month and weekday names, the start date and the
 * display strings. Every value is defined on the shared BUILDER inside the static initializer,
 * each group between a push and its matching pop, and SPEC is built last, so it holds every value
 * defined above it. Other code reads the typed values through these static fields once the spec is
 * registered and loaded.
 */
package net.rp.rpimmersion.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config — Calendar system.
 * The RP clock is driven by 3 ratios:
 *   ticksPerRpMinute  : server ticks per RP minute
 *   rpMinutesPerHour  : RP minutes per RP hour
 *   rpHoursPerDay     : RP hours per RP day
 * Default : 20 * 50 * 24 = 24000 ticks (1 mc day = 1 calendar day).
 */
public class CalendarConfig {

    /**
     * Static initializers run in textual order, so this builder exists before the static block
     * below uses it for every define.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    // ── Master ──
    public static final ModConfigSpec.BooleanValue ENABLE_CALENDAR;
    public static final ModConfigSpec.BooleanValue PAUSE_WHEN_SERVER_CLOSED;
    public static final ModConfigSpec.BooleanValue SYNC_DAYLIGHT_CYCLE;
    /** True = the calendar advances by one day when a Minecraft day ends. */
    public static final ModConfigSpec.BooleanValue MINECRAFT_DAY_SYNC;

    // ── Time Ratio ──
    /**
     * Number of server ticks per RP minute.
     * Default 20 = 1 RP minute every real second.
     * 1200 = 1 RP minute per real minute (1:1).
     * 600 = 2 RP minutes per real minute.
     */
    public static final ModConfigSpec.IntValue TICKS_PER_RP_MINUTE;

    /**
     * RP minutes required to advance to the next RP hour.
     * Default 50 (i.e. 50 RP minutes = 1 RP hour).
     */
    public static final ModConfigSpec.IntValue RP_MINUTES_PER_HOUR;

    /**
     * RP hours required to advance to the next RP day.
     * Default 24 (standard day cycle of 24 hours).
     */
    public static final ModConfigSpec.IntValue RP_HOURS_PER_DAY;

    // ── Calendar structure ──
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MONTH_NAMES;
    /**
     * Either a single length shared by all months or one length per month name; the validator
     * accepts only Integer entries greater than zero.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> DAYS_PER_MONTH;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DAY_NAMES;

    // ── Starting date ──
    public static final ModConfigSpec.IntValue START_YEAR;
    /**
     * These start ranges are fixed constants that do not depend on monthNames, daysPerMonth or
     * rpHoursPerDay; startHour's 0-99 covers every hour index even at the rpHoursPerDay maximum of
     * 100.
     */
    public static final ModConfigSpec.IntValue START_MONTH;
    public static final ModConfigSpec.IntValue START_DAY;
    public static final ModConfigSpec.IntValue START_HOUR;

    // ── Affichage ──
    public static final ModConfigSpec.ConfigValue<String> DISPLAY_MODE;
    public static final ModConfigSpec.ConfigValue<String> DATE_FORMAT;
    public static final ModConfigSpec.ConfigValue<String> PAUSED_SUFFIX;

    static {
        // Each push opens a named TOML section and the following pop closes it, so an unbalanced
        // pair would put later values in the wrong section.
        BUILDER.push("Calendar System");

        ENABLE_CALENDAR = BUILDER
                .comment("Enable the RPImmersion RP calendar.")
                .define("enableCalendar", true);

        PAUSE_WHEN_SERVER_CLOSED = BUILDER
                .comment("If true, the calendar automatically pauses when the server schedule (RpEssentials) is closed.\n" +
                         "Resumes automatically when the server opens again.\n" +
                         "Has no effect if RpEssentials is not present.")
                .define("pauseWhenServerClosed", true);

        SYNC_DAYLIGHT_CYCLE = BUILDER
                .comment("If true, the doDaylightCycle gamerule is automatically set to false when the calendar\n" +
                         "is paused (manually or by schedule), and restored to true when it resumes.")
                .define("syncDaylightCycle", true);

        // Defaults to true, so by default, per this setting's own description, day changes follow
        // the Minecraft day rather than the tick ratios below.
        MINECRAFT_DAY_SYNC = BUILDER
                .comment("If true, the calendar advances by one day each time a Minecraft day completes (every 24 000 ticks).\n" +
                         "When enabled:\n" +
                         "  - Tick-based counting (ticksPerRpMinute / rpMinutesPerHour) is fully disabled.\n" +
                         "  - doDaylightCycle is automatically managed on pause/resume, regardless of syncDaylightCycle.\n" +
                         "  - Pausing the calendar (manually or via schedule) freezes both the RP date and the MC day cycle.\n" +
                         "The hour and minute within the RP day are not driven by this mode, they remain at their last value.")
                .define("minecraftDaySync", true);

        BUILDER.pop();

        BUILDER.push("Time Ratio");

        // Worked default: 20 ticks x 50 minutes x 24 hours = 24000 ticks per RP day, one Minecraft
        // day; at 1200 ticks per minute a day takes 1200 x 50 x 24 = 1440000 ticks, which is 72000
        // seconds or 20 real hours at 20 ticks per second.
        TICKS_PER_RP_MINUTE = BUILDER
                .comment("Server ticks per RP minute.\n" +
                         "Default 20 \u00d7 50 min \u00d7 24 h = 24 000 ticks = 1 Minecraft day per calendar day.\n" +
                         "1200 = 1 real minute per RP minute (1:1).\n" +
                         "600  = 2 RP minutes per real minute.")
                .defineInRange("ticksPerRpMinute", 20, 1, 72000);

        RP_MINUTES_PER_HOUR = BUILDER
                .comment("RP minutes per RP hour. Default: 50 (combined with default ticksPerRpMinute gives exactly 1 MC day = 1 calendar day).")
                .defineInRange("rpMinutesPerHour", 50, 1, 3600);

        RP_HOURS_PER_DAY = BUILDER
                .comment("RP hours per RP day. Default: 24.")
                .defineInRange("rpHoursPerDay", 24, 1, 100);

        BUILDER.pop();

        BUILDER.push("Calendar Structure");

        MONTH_NAMES = BUILDER
                .comment("Names of the RP months, in order. The number of entries defines the number of months.")
                .defineList("monthNames",
                        Arrays.asList("January", "February", "March", "April", "May", "June",
                                "July", "August", "September", "October", "November", "December"),
                        obj -> obj instanceof String);

        // With the twelve default month names, the single default of 30 gives 12 x 30 = 360 days
        // per year.
        DAYS_PER_MONTH = BUILDER
                .comment("Number of days per month. If one value: applied to all months.\n" +
                         "If multiple values: one per month (must match monthNames count).")
                .defineList("daysPerMonth", Arrays.asList(30),
                        obj -> obj instanceof Integer i && i > 0);

        // Seven default names; its description allows an empty list, which turns week display off.
        DAY_NAMES = BUILDER
                .comment("Names of the days of the week (optional). Leave empty to disable week display.\n" +
                         "Example: [\"Monday\", \"Tuesday\", \"Wednesday\", \"Thursday\", \"Friday\", \"Saturday\", \"Sunday\"]")
                .defineList("dayNames",
                        Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"),
                        obj -> obj instanceof String);

        BUILDER.pop();

        BUILDER.push("Start Date");

        // The lower bound 0 allows a year zero, while the default starts at year 1.
        START_YEAR = BUILDER
                .comment("Starting year of the RP calendar.")
                .defineInRange("startYear", 1, 0, Integer.MAX_VALUE);

        START_MONTH = BUILDER
                .comment("Starting month (1-based).")
                .defineInRange("startMonth", 1, 1, 100);

        START_DAY = BUILDER
                .comment("Starting day (1-based).")
                .defineInRange("startDay", 1, 1, 365);

        START_HOUR = BUILDER
                .comment("Starting hour (0-23).")
                .defineInRange("startHour", 6, 0, 99);

        BUILDER.pop();

        BUILDER.push("Display");

        // A plain string with no validator, so any text is stored; only the four listed names are
        // described.
        DISPLAY_MODE = BUILDER
                .comment("Where to show the calendar.\n" +
                         "HUD        : overlay in corner (requires client-side rendering)\n" +
                         "ACTION_BAR : Minecraft action bar (center bottom)\n" +
                         "BOTH       : both\n" +
                         "NONE       : hidden (use commands to query)")
                .define("displayMode", "ACTION_BAR");

        DATE_FORMAT = BUILDER
                .comment("Format of the displayed date.\n" +
                         "Placeholders: {day} {dayName} {month} {monthName} {year} {hour} {minute}\n" +
                         "Example: \u00a77{dayName} {day} {monthName}, An {year} \u2014 {hour}h{minute}")
                .define("dateFormat", "\u00a77{dayName} {day} {monthName}, An {year} \u2014 {hour}h{minute}");

        PAUSED_SUFFIX = BUILDER
                .comment("Suffix appended to the date display when the calendar is paused.")
                .define("pausedSuffix", " \u00a78(paused)");

        BUILDER.pop();

        // Built after the last pop, so every define above is part of SPEC; anything defined on
        // BUILDER afterwards would not be.
        SPEC = BUILDER.build();
    }
}
