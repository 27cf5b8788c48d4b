// Stand-in for Minecraft's BlockPos: a block's integer coordinates.
package net.minecraft.core;

public class BlockPos {

    private final int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public double distSqr(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Minecraft's prints BlockPos{x=…, y=…, z=…}; this gives "x y z".
     */
    @Override
    public String toString() { return x + " " + y + " " + z; }
}
