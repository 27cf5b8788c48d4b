// Stand-in for Minecraft's ServerPlayer: permission level, effects and the messages it is sent.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    private final int permissionLevel;
    private final Map<ResourceLocation, Integer> effectTicksLeft = new LinkedHashMap<>();

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Starts or refreshes an effect; a new one is printed. */
    public boolean addEffect(MobEffectInstance effect) {
        ResourceLocation id = effect.getEffect().key().location();
        // Replaces the duration outright; Minecraft merges the two instances, keeping the stronger
        // or longer one.
        if (effectTicksLeft.put(id, effect.getDuration()) == null)
            say(" effect", id + " amplifier " + effect.getAmplifier() + " for " + effect.getDuration() + " ticks");
        return true;
    }

    /** Counts the effects down; an ended one is printed. */
    public void tick() {
        effectTicksLeft.replaceAll((id, left) -> left - 1);
        effectTicksLeft.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            say(" effect", e.getKey() + " ended");
            return true;
        });
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        say(actionBar ? " action bar" : "", message.getString());
    }

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    private void say(String channel, String text) {
        System.out.println("[" + getName().getString() + channel + "] " + ChatFormatting.stripFormatting(text));
    }
}
