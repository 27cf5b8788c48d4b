// Stand-in for Minecraft's LightningBolt.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    /**
     * Minecraft's constructor also takes the EntityType.
     */
    public LightningBolt(Level level) { super(level); }
}
