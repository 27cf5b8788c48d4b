/*
 * Keeps a role-play calendar as one running count of RP minutes, stores it as JSON in the world's
 * data folder, and turns that count into dates and display text sent to players. The server calls
 * initForServer once to set the file and load or create it, then calls tick every server tick.
 * tick either counts ticks into minutes or derives minutes from the overworld day time. Admin
 * methods change the count, then save and broadcast. An admin pause flag and a schedule pause flag
 * combine in isEffectivelyPaused, which gates both ticking and the daylight gamerule.
 */
package net.rp.rpimmersion.calendar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.network.PacketDistributor;
import net.rp.rpessentials.RpEssentialsScheduleManager;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.config.CalendarConfig;
import net.rp.rpimmersion.network.CalendarSyncPacket;

/**
 * Singleton managing the RP calendar.
 *
 * Time system:
 *   totalRpMinutes = cumulative RP minutes since the configured start date.
 *
 *   Key config values:
 *     RP_MINUTES_PER_HOUR   — how many RP minutes make one RP hour
 *     RP_HOURS_PER_DAY      — how many RP hours make one RP day
 *     TICKS_PER_RP_MINUTE   — MC ticks between each RP minute (timer mode)
 *     MINECRAFT_DAY_SYNC    — RP clock is derived directly from Minecraft's day time
 */
public class CalendarManager {

    private static CalendarManager instance;
    /**
     * Lazily created and not synchronized; after reset the next get() builds a fresh instance with
     * zero minutes and no data file.
     */
    public static CalendarManager get() {
        if (instance == null) instance = new CalendarManager();
        return instance;
    }
    public static void reset() { instance = null; }

    // ── State ──────────────────────────────────────────────────

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Offset from the configured start date and start hour, since getSnapshot adds START_HOUR, so
     * 0 means START_HOUR:00 on the start day; setDate and advance clamp it at 0.
     */
    private long    totalRpMinutes = 0;
    private boolean paused         = false;
    /**
     * Only paused and totalRpMinutes are written to disk, so this flag starts false in every new
     * instance.
     */
    private boolean schedulePaused = false;   // true = paused due to closed schedule
    /**
     * Counts server ticks since the last RP minute in timer mode; setDate clears it, advance does
     * not.
     */
    private int     tickAccumulator = 0;
    private File    dataFile       = null;
    /**
     * Each save chains onto this future, so writes run one after another and an older snapshot
     * can't land after a newer one.
     */
    private CompletableFuture<Void> pendingSave = CompletableFuture.completedFuture(null);

    // ── Initialisation ─────────────────────────────────────────

    public void initForServer(MinecraftServer server) {
        Path worldData = server.getWorldPath(LevelResource.ROOT)
                .resolve("data/rpimmersion");
        // The folder must exist before save() writes calendar.json into it.
        worldData.toFile().mkdirs();
        this.dataFile = worldData.resolve("calendar.json").toFile();

        // With no file, the calendar starts at zero and unpaused and writes a file at once; if
        // loading fails, the fields keep whatever values they already had.
        if (dataFile.exists()) {
            load();
        } else {
            totalRpMinutes = 0;
            paused         = false;
            save();
        }

        // Activer/désactiver le gamerule selon la config et l'état de pause
        updateDaylightCycle(server);

        RpImmersion.LOGGER.info("[Calendar] Initialized — {}", formatDisplay(false));
    }

    // ── Persistence ────────────────────────────────────────────

    private void load() {
        try (FileReader r = new FileReader(dataFile)) {
            CalendarData data = GSON.fromJson(r, CalendarData.class);
            // A file that parses to null, such as an empty one, leaves the current values
            // unchanged.
            if (data != null) {
                totalRpMinutes = data.totalRpMinutes;
                paused         = data.paused;
            }
        } catch (Exception e) {
            RpImmersion.LOGGER.error("[Calendar] Failed to load: {}", e.getMessage());
        }
    }

    public void save() {
        if (dataFile == null) return;
        // Values and target are captured on the calling thread, so the async write records the
        // state as of this call even if fields change later.
        CalendarData data = new CalendarData(totalRpMinutes, paused);
        File target = dataFile;
        // The write runs on the default async executor; exceptions are caught inside, so one
        // failed write never breaks the chain for later saves.
        pendingSave = pendingSave.thenRunAsync(() -> {
            try (FileWriter w = new FileWriter(target)) {
                GSON.toJson(data, w);
            } catch (Exception e) {
                RpImmersion.LOGGER.error("[Calendar] Save failed: {}", e.getMessage());
            }
        });
    }

    private record CalendarData(long totalRpMinutes, boolean paused) {}

    // ── Tick ───────────────────────────────────────────────────

    /**
     * Advances totalRpMinutes on the configured interval,
     * or follows Minecraft's day time in MC day sync mode.
     */
    public void tick(MinecraftServer server) {
        // While paused the accumulator keeps its partial count, so the first minute after resuming
        // may arrive early.
        if (isEffectivelyPaused()) return;
        try {
            if (CalendarConfig.MINECRAFT_DAY_SYNC.get()) {
                tickMcDaySync(server);
                return;
            }

            int ticksPerMin = CalendarConfig.TICKS_PER_RP_MINUTE.get();
            // With TICKS_PER_RP_MINUTE = 20, the 20th tick brings the accumulator to 20, adds one
            // minute and resets it, giving one RP minute per 20 ticks.
            tickAccumulator++;
            if (tickAccumulator < ticksPerMin) return;
            tickAccumulator = 0;

            totalRpMinutes++;
            syncToAll(server);
            int minsPerHour = CalendarConfig.RP_MINUTES_PER_HOUR.get();
            // Saves once per RP hour; with 60 minutes per hour that happens at 60, 120, 180 and so
            // on.
            if (totalRpMinutes % minsPerHour == 0) save();

        } catch (IllegalStateException ignored) {}
    }

    /**
     * MC day sync mode: keep RP clock perfectly in sync with Minecraft's day cycle.
     * No accumulator needed — computed directly from MC day time.
     * totalRpMinutes = dayTime * totalRpMinutesPerDay / 24000
     */
    private void tickMcDaySync(MinecraftServer server) {
        // getDayTime counts past days too, so the derived total keeps growing across days. With 24
        // hours of 60 minutes (1440 per day), dayTime 6000 gives 6000 × 1440 / 24000 = 360
        // minutes.
        long dayTime = server.overworld().getDayTime();
        try {
            int minsPerHour  = CalendarConfig.RP_MINUTES_PER_HOUR.get();
            int hoursPerDay  = CalendarConfig.RP_HOURS_PER_DAY.get();
            long minsPerDay  = (long) hoursPerDay * minsPerHour;
            long newTotal    = dayTime * minsPerDay / 24000L;

            // Several ticks map to the same RP minute (about 16.7 ticks each at 1440 per day), so
            // packets go out only when the minute changes.
            if (newTotal == totalRpMinutes) return;
            long prev = totalRpMinutes;
            totalRpMinutes = newTotal;
            syncToAll(server);

            // Save every RP day in sync mode
            if (newTotal / minsPerDay != prev / minsPerDay) save();

        } catch (IllegalStateException ignored) {}
    }

    /** MC day sync mode: moves Minecraft's day time to the one that tickMcDaySync reads back as totalRpMinutes. */
    private void syncDayTime(MinecraftServer server) {
        try {
            if (!CalendarConfig.MINECRAFT_DAY_SYNC.get()) return;
            long minsPerDay = (long) CalendarConfig.RP_HOURS_PER_DAY.get() * CalendarConfig.RP_MINUTES_PER_HOUR.get();
            // Ceiling division makes tickMcDaySync's floor division return the same minute. At
            // 1440 per day, minute 1 gives (24000 + 1439) / 1440 = 17 ticks, and 17 × 1440 / 24000
            // = 1; flooring to 16 would read back as 0.
            server.overworld().setDayTime((totalRpMinutes * 24000L + minsPerDay - 1) / minsPerDay);
        } catch (IllegalStateException ignored) {}
    }

    // ── Date snapshot ──────────────────────────────────────────

    public DateSnapshot getSnapshot() {
        try {
            // Clamping to at least 1 keeps the divisions below from dividing by zero.
            int minsPerHour = Math.max(1, CalendarConfig.RP_MINUTES_PER_HOUR.get());
            int hoursPerDay = Math.max(1, CalendarConfig.RP_HOURS_PER_DAY.get());

            // With 60 minutes per hour, 24 hours and START_HOUR 6, a total of 1110 becomes 1470,
            // which is hour 0, minute 30 on day 1.
            long totalMinutes = totalRpMinutes + (long) CalendarConfig.START_HOUR.get() * minsPerHour;
            int minute  = (int)(totalMinutes % minsPerHour);
            long totalHours = totalMinutes / minsPerHour;
            int hour    = (int)(totalHours % hoursPerDay);
            long totalDays  = totalHours / hoursPerDay;

            List<? extends String>  monthNames     = CalendarConfig.MONTH_NAMES.get();
            List<? extends Integer> daysPerMonth   = CalendarConfig.DAYS_PER_MONTH.get();
            int numMonths      = Math.max(1, monthNames.size());
            int startYear      = CalendarConfig.START_YEAR.get();
            // Start month and day are 1-based in config and become 0-based here; the result is
            // converted back at the return.
            int startMonth     = CalendarConfig.START_MONTH.get() - 1;
            int startDay       = CalendarConfig.START_DAY.get() - 1;

            long dayIndex  = totalDays + startDay;
            int month      = startMonth;
            int year       = startYear;

            // Walks month by month, subtracting each month's length until dayIndex fits. With
            // 30-day months starting on day 1 of month 1, totalDays 45 leaves dayIndex 15 in month
            // 2, shown as day 16.
            while (dayIndex >= getDaysInMonth(month, daysPerMonth, numMonths)) {
                dayIndex -= getDaysInMonth(month, daysPerMonth, numMonths);
                month++;
                if (month >= numMonths) { month = 0; year++; }
            }

            List<? extends String> dayNames  = CalendarConfig.DAY_NAMES.get();
            // The weekday counts from the start date itself, so the start date always takes the
            // first day name.
            int dayOfWeek = dayNames.isEmpty() ? -1 : (int)(totalDays % dayNames.size());
            // Clamps the month index so a short name list can't be read out of range.
            String monthName = monthNames.get(Math.min(month, monthNames.size() - 1));
            String dayName   = !dayNames.isEmpty() && dayOfWeek >= 0
                    ? dayNames.get(dayOfWeek) : "";

            return new DateSnapshot(year, month + 1, (int) dayIndex + 1,
                    hour, minute, dayOfWeek, monthName, dayName);

        } catch (IllegalStateException e) {
            // Fallback date used when config values can't be read.
            return new DateSnapshot(1, 1, 1, 0, 0, -1, "?", "?");
        }
    }

    /**
     * An empty list means 30 days, and one entry applies to every month. Otherwise lengths cycle
     * over the shorter of the two lists, so with 12 months and 6 lengths, month index 7 uses
     * length index 1.
     */
    private int getDaysInMonth(int month, List<? extends Integer> daysPerMonth, int numMonths) {
        if (daysPerMonth.isEmpty()) return 30;
        if (daysPerMonth.size() == 1) return daysPerMonth.get(0);
        return daysPerMonth.get(month % Math.min(daysPerMonth.size(), numMonths));
    }

    public record DateSnapshot(
            int year, int month, int day,
            int hour, int minute,
            int dayOfWeek, String monthName, String dayName) {}

    // ── Formatting ─────────────────────────────────────────────

    public String formatDisplay(boolean withPause) {
        DateSnapshot s = getSnapshot();
        String fmt;
        try { fmt = CalendarConfig.DATE_FORMAT.get(); }
        catch (IllegalStateException e) { fmt = "{dayName} {day} {monthName}, An {year}"; }

        // Each token includes its closing brace, so replacing {month} leaves {monthName} intact,
        // and likewise {day} and {dayName}.
        String result = fmt
                .replace("{year}",      String.valueOf(s.year()))
                .replace("{month}",     String.format("%02d", s.month()))
                .replace("{monthName}", s.monthName())
                .replace("{day}",       String.format("%02d", s.day()))
                .replace("{dayName}",   s.dayName())
                .replace("{hour}",      String.format("%02d", s.hour()))
                .replace("{minute}",    String.format("%02d", s.minute()));

        // buildPacket asks for the suffix, while the startup log in initForServer omits it.
        if (withPause && isEffectivelyPaused()) {
            try { result += CalendarConfig.PAUSED_SUFFIX.get(); }
            catch (IllegalStateException e) { result += " (paused)"; }
        }
        return result;
    }

    // ── Packet sync ────────────────────────────────────────────

    private CalendarSyncPacket buildPacket() {
        DateSnapshot s = getSnapshot();
        return new CalendarSyncPacket(
                s.year(), s.month(), s.day(),
                s.hour(), s.minute(), s.dayOfWeek(),
                isEffectivelyPaused(),
                formatDisplay(true)
        );
    }

    public void syncToPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, buildPacket());
    }

    public void syncToAll(MinecraftServer server) {
        // Built once, so every player receives the same snapshot and text.
        CalendarSyncPacket packet = buildPacket();
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            PacketDistributor.sendToPlayer(p, packet);
    }

    // ── Admin commands ─────────────────────────────────────────

    public void setPaused(boolean pause, MinecraftServer server) {
        // Only the admin flag changes; a schedule pause stays in force independently.
        this.paused = pause;
        save();
        updateDaylightCycle(server);
        syncToAll(server);
    }

    public void setDate(int year, int month, int day, int hour, int minute, MinecraftServer server) {
        try {
            int minsPerHour = Math.max(1, CalendarConfig.RP_MINUTES_PER_HOUR.get());
            int hoursPerDay = Math.max(1, CalendarConfig.RP_HOURS_PER_DAY.get());
            List<? extends String>  monthNames   = CalendarConfig.MONTH_NAMES.get();
            List<? extends Integer> daysPerMonth = CalendarConfig.DAYS_PER_MONTH.get();
            int numMonths  = Math.max(1, monthNames.size());
            int startYear  = CalendarConfig.START_YEAR.get();
            int startMonth = CalendarConfig.START_MONTH.get() - 1;
            int startDay   = CalendarConfig.START_DAY.get() - 1;

            long days = 0;
            int y = startYear, m = startMonth;
            // Adds whole month lengths from the start month up to the month before the target.
            // With 30-day months starting on day 1 of month 1, a target of month 3, day 5 in the
            // start year gives 60 + 4 = 64 days; a date before the start clamps to 0.
            while (y < year || (y == year && m < month - 1)) {
                days += getDaysInMonth(m, daysPerMonth, numMonths);
                m++;
                if (m >= numMonths) { m = 0; y++; }
            }
            days += (day - 1 - startDay);
            days = Math.max(0, days);

            // START_HOUR is subtracted because getSnapshot adds it back; an hour before START_HOUR
            // on the start day clamps the total to 0.
            int adjHour = hour - CalendarConfig.START_HOUR.get();
            totalRpMinutes = Math.max(0, days * hoursPerDay * minsPerHour
                    + (long) adjHour * minsPerHour
                    + minute);

            // The next timer-mode minute then arrives a full interval after the new date is set.
            tickAccumulator = 0;
            // In day-sync mode the next tickMcDaySync would otherwise recompute the total from the
            // old day time and overwrite the new date.
            syncDayTime(server);
            save();
            syncToAll(server);
        } catch (IllegalStateException e) {
            RpImmersion.LOGGER.warn("[Calendar] Config unavailable for setDate");
        }
    }

    public void advance(int minutes, MinecraftServer server) {
        // A negative value rewinds the clock, clamped at minute 0.
        totalRpMinutes = Math.max(0, totalRpMinutes + minutes);
        syncDayTime(server);
        save();
        syncToAll(server);
    }

    // ── Schedule integration ───────────────────────────────────

    /**
     * Called periodically to check if the server is open according to RPEssentials schedule.
     * Pauses the calendar when the server is closed, resumes when it opens.
     */
    public void updateSchedulePause(MinecraftServer server) {
        try {
            // Turning the option off clears any schedule pause still in force and reapplies the
            // gamerule.
            if (!CalendarConfig.PAUSE_WHEN_SERVER_CLOSED.get()) {
                if (schedulePaused) {
                    schedulePaused = false;
                    updateDaylightCycle(server);
                }
                return;
            }
        } catch (IllegalStateException e) { return; }

        // Defaults to open, so any exception from the schedule manager leaves the calendar
        // running.
        boolean serverOpen = true;
        try {
            // Direct use — RPEssentialsScheduleManager.getActiveSchedule() returns null when closed
            serverOpen = RpEssentialsScheduleManager.getActiveSchedule() != null;
        } catch (Exception ignored) {}

        boolean shouldPause = !serverOpen;
        // Acts only on a change of state, so logging, the gamerule update and the broadcast happen
        // once per change.
        if (shouldPause != schedulePaused) {
            schedulePaused = shouldPause;
            RpImmersion.LOGGER.info("[Calendar] Schedule-based pause: {}", schedulePaused);
            updateDaylightCycle(server);
            syncToAll(server);
        }
    }

    // ── Daylight cycle integration ─────────────────────────────

    /**
     * Enables or disables the Minecraft daylight cycle gamerule
     * based on MINECRAFT_DAY_SYNC / SYNC_DAYLIGHT_CYCLE and the current paused state.
     */
    private void updateDaylightCycle(MinecraftServer server) {
        try {
            boolean mcSync  = CalendarConfig.MINECRAFT_DAY_SYNC.get();
            // The gamerule is left untouched unless either sync option is on.
            if (!mcSync && !CalendarConfig.SYNC_DAYLIGHT_CYCLE.get()) return;
        } catch (IllegalStateException e) { return; }

        boolean shouldRun = !isEffectivelyPaused();
        server.overworld().getGameRules()
                .getRule(GameRules.RULE_DAYLIGHT)
                .set(shouldRun, server);

        RpImmersion.LOGGER.info("[Calendar] doDaylightCycle → {}", shouldRun);
    }

    // ── Helpers ────────────────────────────────────────────────

    /** Returns true if the calendar should NOT advance (admin pause OR schedule-closed pause). */
    public boolean isEffectivelyPaused() { return paused || schedulePaused; }

    /**
     * Reports only the admin flag; isEffectivelyPaused also covers the schedule pause.
     */
    public boolean isPaused()           { return paused; }
    public long    getTotalRpMinutes()  { return totalRpMinutes; }
}
