// Stand-in for Minecraft's Player: a named entity with an offline-mode UUID.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {

    private final String name;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }

    /**
     * Always derived from the name; online-mode Minecraft takes the account's UUID instead.
     */
    public UUID getUUID() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public abstract void displayClientMessage(Component message, boolean actionBar);
}
