/*
 * Registers the staff-only "fog" subtree, which edits fog overrides held by the FogManager
 * singleton and pushes them to clients. A global override is synced to every player; a per-player
 * override is keyed by UUID and synced only to its target. A null override means cleared, reached
 * either through the clear commands or by passing the word "clear" as the preset to set. The list
 * and status commands read preset, zone and biome data from the manager, and reload re-reads its
 * configuration and then resyncs everyone.
 */
package net.rp.rpimmersion.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.rp.rpimmersion.compat.StaffChecker;
import net.rp.rpimmersion.config.FogConfig;
import net.rp.rpimmersion.fog.FogManager;

/**
 * FogCommands
 *
 * Commands:
 *   /rpimmersion fog set global <preset>
 *   /rpimmersion fog set player <player> <preset>
 *   /rpimmersion fog clear global
 *   /rpimmersion fog clear player <player>
 *   /rpimmersion fog list
 *   /rpimmersion fog reload
 *   /rpimmersion fog status
 */
public class FogCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                 LiteralCommandNode<CommandSourceStack> root) {

        var fog = Commands.literal("fog")
                .requires(src -> StaffChecker.isStaff(src.getPlayer()));

        // ── set ──────────────────────────────────────────────────────────────
        fog.then(Commands.literal("set")
                // global
                .then(Commands.literal("global")
                        .then(Commands.argument("preset", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions are rebuilt from the current preset names on
                                    // each request, plus the word "clear", so presets added by a
                                    // reload show up without re-registering the command.
                                    FogManager.get().getPresets().keySet().forEach(builder::suggest);
                                    builder.suggest("clear");
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    String preset = StringArgumentType.getString(ctx, "preset");
                                    // "clear" is matched in any letter case and handled before the
                                    // preset lookup, so it is never checked with hasPreset. Any
                                    // other name must exist, or the command fails with 0 and
                                    // nothing is synced.
                                    if (preset.equalsIgnoreCase("clear")) {
                                        FogManager.get().setGlobalOverride(null);
                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                "§a[RPImmersion] Global fog cleared."), true);
                                    } else {
                                        if (!FogManager.get().hasPreset(preset)) {
                                            ctx.getSource().sendFailure(Component.literal(
                                                    "§c[RPImmersion] Unknown preset: " + preset));
                                            return 0;
                                        }
                                        FogManager.get().setGlobalOverride(preset);
                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                "§a[RPImmersion] Global fog set to: §e" + preset), true);
                                    }
                                    // Reached from both branches, so clearing and setting both
                                    // push the new global state to every player on the server.
                                    FogManager.get().syncToAll(ctx.getSource().getServer());
                                    return 1;
                                })))
                // player
                .then(Commands.literal("player")
                        .then(Commands.argument("target", EntityArgument.player())
                                .then(Commands.argument("preset", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            FogManager.get().getPresets().keySet().forEach(builder::suggest);
                                            builder.suggest("clear");
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            // getPlayer raises a command error when the selector
                                            // matches no player, so target is not null below.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                            String preset = StringArgumentType.getString(ctx, "preset");

                                            if (preset.equalsIgnoreCase("clear")) {
                                                FogManager.get().setPlayerOverride(target.getUUID(), null);
                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                        "§a[RPImmersion] Fog cleared for §e" +
                                                        target.getName().getString()), true);
                                            } else {
                                                if (!FogManager.get().hasPreset(preset)) {
                                                    ctx.getSource().sendFailure(Component.literal(
                                                            "§c[RPImmersion] Unknown preset: " + preset));
                                                    return 0;
                                                }
                                                FogManager.get().setPlayerOverride(target.getUUID(), preset);
                                                ctx.getSource().sendSuccess(() -> Component.literal(
                                                        "§a[RPImmersion] Fog for §e" +
                                                        target.getName().getString() +
                                                        "§a set to: §e" + preset), true);
                                            }
                                            // Only the target is resynced, since a player override
                                            // affects that player alone.
                                            FogManager.get().syncToPlayer(target);
                                            return 1;
                                        })))));

        // ── clear ────────────────────────────────────────────────────────────
        fog.then(Commands.literal("clear")
                .then(Commands.literal("global").executes(ctx -> {
                    // Same effect as "set global clear", but without the keyword check.
                    FogManager.get().setGlobalOverride(null);
                    FogManager.get().syncToAll(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(() -> Component.literal("§a[RPImmersion] Global fog cleared."), true);
                    return 1;
                }))
                .then(Commands.literal("player")
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                    FogManager.get().setPlayerOverride(target.getUUID(), null);
                                    FogManager.get().syncToPlayer(target);
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "§a[RPImmersion] Fog cleared for §e" +
                                            target.getName().getString()), true);
                                    return 1;
                                }))));

        // ── list ─────────────────────────────────────────────────────────────
        fog.then(Commands.literal("list").executes(ctx -> {
            var presets = FogManager.get().getPresets();
            // An empty preset map gets a short notice instead of a bare header.
            if (presets.isEmpty()) {
                ctx.getSource().sendSuccess(() -> Component.literal(
                        "§7[RPImmersion] No fog presets loaded."), false);
            } else {
                StringBuilder sb = new StringBuilder("§6[RPImmersion] Fog presets:\n");
                // Each preset adds one line of the form "name — RGB(r,g,b) dist start-end (Ns)",
                // in the iteration order of the map returned by getPresets.
                presets.forEach((name, p) ->
                        sb.append("§6  ").append(name)
                          .append("§7 — RGB(").append(p.red()).append(",").append(p.green()).append(",").append(p.blue()).append(")")
                          .append(" dist ").append(p.start()).append("-").append(p.end())
                          .append(" (").append(p.transitionSeconds()).append("s)\n"));
                // stripTrailing drops the newline after the last preset, so the chat message does
                // not end with an empty line.
                ctx.getSource().sendSuccess(() -> Component.literal(sb.toString().stripTrailing()), false);
            }
            return 1;
        }));

        // ── status ───────────────────────────────────────────────────────────
        fog.then(Commands.literal("status").executes(ctx -> {
            String global = FogManager.get().getGlobalOverride();
            boolean worldBorderTmp;
            // Any exception while reading the config value is reported as false instead of failing
            // the command.
            try { worldBorderTmp = FogConfig.WORLD_BORDER_FOG_ENABLED.get(); }
            catch (Exception e) { worldBorderTmp = false; }
            // The lambda passed to sendSuccess may only capture effectively final locals, and
            // worldBorderTmp is assigned in two places, hence this copy.
            boolean worldBorder = worldBorderTmp;
            // The counts are the sizes of the manager's zone and biome collections at the moment
            // the command runs.
            int zones  = FogManager.get().getZones().size();
            int biomes = FogManager.get().getBiomes().size();
            ctx.getSource().sendSuccess(() -> Component.literal(
                "§6[RPImmersion] Fog Status:\n" +
                "§7 Global override: §f" + (global != null ? global : "none") + "\n" +
                "§7 World border fog: §f" + worldBorder + "\n" +
                "§7 Zones: §f" + zones + " | Biomes: §f" + biomes), false);
            return 1;
        }));

        // ── reload ───────────────────────────────────────────────────────────
        fog.then(Commands.literal("reload").executes(ctx -> {
            // Reload comes before the sync so clients receive the freshly loaded data rather than
            // the previous state.
            FogManager.get().reload();
            FogManager.get().syncToAll(ctx.getSource().getServer());
            ctx.getSource().sendSuccess(() -> Component.literal(
                    "§a[RPImmersion] Fog config reloaded and synced."), true);
            return 1;
        }));

        root.addChild(fog.build());
    }
}
