// Stand-in for Minecraft's integrated server: one overworld (its day time kept in level.dat), the online players and the command dispatcher.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {

    private final Path worldFolder;
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Starts on the world folder, with the overworld's day time that its level.dat keeps. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        try {
            overworld.setDayTime(Long.parseLong(Files.readString(worldFolder.resolve("level.dat")).strip()));
        } catch (IOException | NumberFormatException e) {
            // a new world: day time 0
        }
    }

    /** Writes the overworld's day time to level.dat, as a stopping server does. */
    public void saveLevelData() {
        try {
            Files.createDirectories(worldFolder);
            Files.writeString(worldFolder.resolve("level.dat"), String.valueOf(overworld.getDayTime()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }

    public CommandDispatcher<CommandSourceStack> getCommands() { return dispatcher; }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()); }

    /** One game tick: the world and its players, then the mods' ServerTickEvent.Post. */
    public void tickServer() {
        overworld.tick();
        playerList.getPlayers().forEach(p -> p.tick());
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
