/*
 * Registers the staff-only "weather" subtree. set writes vanilla weather directly to the
 * overworld, status reports the overworld's current weather alongside the fog preset chosen by
 * WeatherManager, and reload asks WeatherManager to reload. Other dimensions are not touched by
 * these commands.
 */
package net.rp.rpimmersion.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.rp.rpimmersion.compat.StaffChecker;
import net.rp.rpimmersion.config.WeatherConfig;
import net.rp.rpimmersion.weather.WeatherManager;

/**
 * WeatherCommands
 *
 *   /rpimmersion weather set <CLEAR|RAIN|THUNDER>
 *   /rpimmersion weather status
 *   /rpimmersion weather reload
 */
public class WeatherCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                 LiteralCommandNode<CommandSourceStack> root) {

        var weather = Commands.literal("weather")
                .requires(src -> StaffChecker.isStaff(src.getPlayer()));

        weather.then(Commands.literal("set")
                .then(Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            builder.suggest("CLEAR");
                            builder.suggest("RAIN");
                            builder.suggest("THUNDER");
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            // The input is upper-cased before valueOf, so "rain" and "Rain" both
                            // match. Any name that is not a WeatherConfig.WeatherType constant
                            // throws, is caught below, and makes the command return 0.
                            String typStr = StringArgumentType.getString(ctx, "type").toUpperCase();
                            WeatherConfig.WeatherType type;
                            try {
                                type = WeatherConfig.WeatherType.valueOf(typStr);
                            } catch (Exception e) {
                                ctx.getSource().sendFailure(Component.literal(
                                        "§c[RPImmersion] Unknown type: " + typStr));
                                return 0;
                            }

                            // Directly sets vanilla weather (clear time, rain time, raining, thundering)
                            var level = ctx.getSource().getServer().overworld();
                            // Each case holds its state for 6000 ticks, five minutes at 20 ticks
                            // per second. CLEAR gives only clear time, RAIN and THUNDER give rain
                            // time with raining on, and THUNDER also turns thunder on. The default
                            // branch covers any other enum constant, which changes nothing but
                            // still reports success.
                            switch (type) {
                                case CLEAR   -> level.setWeatherParameters(6000, 0,    false, false);
                                case RAIN    -> level.setWeatherParameters(0,    6000, true,  false);
                                case THUNDER -> level.setWeatherParameters(0,    6000, true,  true);
                                default      -> { }
                            }

                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "§a[RPImmersion] Weather: §e" + typStr), true);
                            return 1;
                        })));

        weather.then(Commands.literal("status").executes(ctx -> {
            var level = ctx.getSource().getServer().overworld();
            // Thunder is tested first, so a thundering overworld that is also raining reports
            // THUNDER rather than RAIN.
            String cur = level.isThundering() ? "THUNDER" : level.isRaining() ? "RAIN" : "CLEAR";
            String fog = WeatherManager.get().getCurrentWeatherFogPreset();
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§6[RPImmersion] Weather: §e" + cur +
                    "\n§6Fog preset: §e" + (fog != null ? fog : "none")), false);
            return 1;
        }));

        weather.then(Commands.literal("reload").executes(ctx -> {
            WeatherManager.get().reload();
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§a[RPImmersion] Weather reloaded."), true);
            return 1;
        }));

        root.addChild(weather.build());
    }
}
