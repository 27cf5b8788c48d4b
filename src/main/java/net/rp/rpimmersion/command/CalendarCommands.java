/*
 * Registers the staff-only "calendar" subtree under a given root node, with subcommands that read
 * the calendar state, pause it, set the date, advance it by minutes and resend it to all players.
 * Each handler fetches the shared CalendarManager, passes the server along for changes and reports
 * the result to the command source. The dispatcher argument is not used, and every subcommand
 * returns 1.
 */
package net.rp.rpimmersion.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.rp.rpimmersion.calendar.CalendarManager;
import net.rp.rpimmersion.compat.StaffChecker;

/**
 * CalendarCommands
 *
 * Commands:
 *   /rpimmersion calendar status
 *   /rpimmersion calendar pause <true|false>
 *   /rpimmersion calendar set <year> <month> <day> [hour] [minute]
 *   /rpimmersion calendar advance <minutes>
 *   /rpimmersion calendar reload
 */
public class CalendarCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                 LiteralCommandNode<CommandSourceStack> root) {

        // The requires check covers the whole subtree: a source whose getPlayer() is rejected by
        // StaffChecker.isStaff cannot see or run any calendar subcommand.
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal("calendar")
                .requires(src -> StaffChecker.isStaff(src.getPlayer()));

        node.then(Commands.literal("status").executes(ctx -> {
            CalendarManager cm = CalendarManager.get();
            CalendarManager.DateSnapshot s = cm.getSnapshot();

            // Minutes are zero-padded to two digits, so hour 9, minute 5 shows as 9h05; the §
            // codes set chat colours.
            ctx.getSource().sendSuccess(() -> Component.literal(
                "§6[RPImmersion Calendar]\n" +
                "§7Display: §f" + cm.formatDisplay(true) + "\n" +
                "§7Year " + s.year() + " M" + s.month() + " D" + s.day() +
                " " + s.hour() + "h" + String.format("%02d", s.minute()) + "\n" +
                "§7Paused: §f" + cm.isPaused()
            ), false);
            return 1;
        }));

        node.then(Commands.literal("pause")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            boolean p = BoolArgumentType.getBool(ctx, "value");
                            CalendarManager.get().setPaused(p, ctx.getSource().getServer());
                            // Passing true to sendSuccess also broadcasts the message to other
                            // operators, while status and advance pass false and reply only to the
                            // sender.
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "§a[RPImmersion] Calendar " + (p ? "§epaused" : "§aresumed") + "§a."), true);
                            return 1;
                        })));

        // The arguments nest so that day, hour and minute can each end a valid command. Without
        // hour and minute the time is 00:00, and with only hour the minute is 0. Year must be at
        // least 0, month and day at least 1, and hour and minute at least 0. No upper bound is
        // enforced here, so ranges are left to setDate.
        node.then(Commands.literal("set")
                .then(Commands.argument("year",  IntegerArgumentType.integer(0))
                .then(Commands.argument("month", IntegerArgumentType.integer(1))
                .then(Commands.argument("day",   IntegerArgumentType.integer(1))
                        .executes(ctx -> doSet(ctx, 0, 0))
                .then(Commands.argument("hour", IntegerArgumentType.integer(0))
                        .executes(ctx -> doSet(ctx,
                                IntegerArgumentType.getInteger(ctx, "hour"), 0))
                .then(Commands.argument("minute", IntegerArgumentType.integer(0))
                        .executes(ctx -> doSet(ctx,
                                IntegerArgumentType.getInteger(ctx, "hour"),
                                IntegerArgumentType.getInteger(ctx, "minute")))))))));

        node.then(Commands.literal("advance")
                .then(Commands.argument("minutes", IntegerArgumentType.integer())
                        .executes(ctx -> {
                            int m = IntegerArgumentType.getInteger(ctx, "minutes");
                            CalendarManager.get().advance(m, ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "§a[RPImmersion] Advanced §e" + m + "§a RP minutes."), false);
                            return 1;
                        })));

        node.then(Commands.literal("reload").executes(ctx -> {
            CalendarManager.get().syncToAll(ctx.getSource().getServer());
            ctx.getSource().sendSuccess(() -> Component.literal("§a[RPImmersion] Calendar synced."), true);
            return 1;
        }));

        root.addChild(node.build());
    }

    /**
     * Reads the three required date arguments from the context, but takes hour and minute from the
     * caller, since those may be absent from the parsed command. The confirmation reads the date
     * back with formatDisplay(false) after setDate, so it shows the stored result.
     */
    private static int doSet(CommandContext<CommandSourceStack> ctx, int hour, int minute) {
        int y = IntegerArgumentType.getInteger(ctx, "year");
        int m = IntegerArgumentType.getInteger(ctx, "month");
        int d = IntegerArgumentType.getInteger(ctx, "day");
        CalendarManager.get().setDate(y, m, d, hour, minute, ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal(
            "§a[RPImmersion] Calendar set: §e" +
            CalendarManager.get().formatDisplay(false)), true);
        return 1;
    }
}
