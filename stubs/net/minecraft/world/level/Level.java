// Stand-in for Minecraft's Level: the biome of each 16×16 column.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {

    private static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");
    private final Map<Long, ResourceLocation> biomes = new HashMap<>();

    public Holder getBiome(BlockPos pos) {
        // Unset columns give plains here; Minecraft reads the generated biome instead.
        return new Holder(new ResourceKey(biomes.getOrDefault(chunk(pos.getX(), pos.getZ()), PLAINS)));
    }

    public void setBiome(int x, int z, ResourceLocation biome) { biomes.put(chunk(x, z), biome); }

    private static long chunk(int x, int z) { return ((long) (x >> 4) << 32) | ((z >> 4) & 0xFFFFFFFFL); }
}
