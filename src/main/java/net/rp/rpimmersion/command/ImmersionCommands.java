package net.rp.rpimmersion.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.rp.rpimmersion.RpImmersion;
import net.rp.rpimmersion.compat.StaffChecker;

/**
 * ImmersionCommands
 *
 * Unique entry point — builds the root tree and hands each sub-registry
 * a reference to the same CommandNode.
 *
 *   /rpimmersion fog ...
 *   /rpimmersion weather ...
 *   /rpimmersion calendar ...
 */
@EventBusSubscriber(modid = "rpimmersion")
public class ImmersionCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("rpimmersion")
                        .requires(src -> StaffChecker.isStaff(src.getPlayer()));

        // Build the root node once, then pass it to sub-registries
        LiteralCommandNode<CommandSourceStack> built = root.build();

        FogCommands.register(dispatcher, built);
        WeatherCommands.register(dispatcher, built);
        CalendarCommands.register(dispatcher, built);

        dispatcher.getRoot().addChild(built);

        RpImmersion.LOGGER.debug("[RPImmersion] Commands registered.");
    }
}
