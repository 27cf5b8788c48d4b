// Stand-in for Minecraft's MobEffectInstance: an effect with its amplifier and duration.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {

    private final Holder effect;
    private final int duration, amplifier;

    /**
     * Ignores ambient, visible and showIcon, which Minecraft's instance keeps.
     */
    public MobEffectInstance(Holder effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
}
