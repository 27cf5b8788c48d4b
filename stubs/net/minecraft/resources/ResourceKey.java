// Stand-in for Minecraft's ResourceKey: the id of a registry entry.
package net.minecraft.resources;

public record ResourceKey(ResourceLocation location) {}
