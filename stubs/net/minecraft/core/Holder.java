// Stand-in for Minecraft's Holder: a reference to a registry entry by its key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public record Holder(ResourceKey key) {
    public Optional<ResourceKey> unwrapKey() { return Optional.of(key); }
}
