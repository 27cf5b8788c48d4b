// Stand-in for Minecraft's ServerLevel: day time, weather, game rules, border, roofs and lightning of a flat world.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

public class ServerLevel extends Level {

    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Set<Long> roofs = new HashSet<>();
    private long dayTime;
    private boolean raining, thundering;

    public ServerLevel(MinecraftServer server) { this.server = server; }

    public void tick() {
        if (gameRules.getRule(GameRules.RULE_DAYLIGHT).get()) dayTime++;
    }

    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    public boolean isRaining() { return raining; }
    public boolean isThundering() { return raining && thundering; }

    /**
     * clearTime and weatherTime are ignored here; in Minecraft they set how long the clear or
     * rainy spell lasts.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public void setRainLevel(float level) { raining = level > 0.2f; }
    public void setThunderLevel(float level) { thundering = level > 0.9f; }

    public GameRules getGameRules() { return gameRules; }
    public MinecraftServer getServer() { return server; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    /** The ground is flat: the surface is at y 64 everywhere. */
    public int getHeight(Heightmap.Types type, int x, int z) { return 64; }

    /** Puts a roof over the column (x, z). */
    public void addRoof(int x, int z) { roofs.add(column(x, z)); }

    /**
     * Only roofs block the rain here; Minecraft also checks the biome's precipitation and the
     * heightmap.
     */
    public boolean isRainingAt(BlockPos pos) { return raining && !roofs.contains(column(pos.getX(), pos.getZ())); }

    /** A lightning bolt strikes each player within 3 blocks of it. */
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof LightningBolt bolt) {
            System.out.println("[lightning at " + bolt.blockPosition() + "]");
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.blockPosition().distSqr(bolt.blockPosition()) <= 9)
                    NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(player, bolt));
            }
        }
        // The bolt is not kept in the world; only the strike event is posted, unlike Minecraft,
        // which adds the entity.
        return true;
    }

    private static long column(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }
}
