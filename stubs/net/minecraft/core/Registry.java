// Stand-in for Minecraft's Registry: the ids it knows.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry {

    private final Set<String> ids;

    public Registry(String... ids) { this.ids = Set.of(ids); }

    /** The entry of that id, empty when the registry doesn't know it. */
    public Optional<Holder> getHolder(ResourceLocation id) {
        return ids.contains(id.toString()) ? Optional.of(new Holder(new ResourceKey(id))) : Optional.empty();
    }
}
