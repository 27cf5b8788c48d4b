// Stand-in for Minecraft's Entity: something with a level and a position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Entity {

    private final Level level;
    private double x, y, z;

    /**
     * Takes no EntityType, unlike Minecraft's Entity constructor.
     */
    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }

    public void moveTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getZ() { return z; }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
