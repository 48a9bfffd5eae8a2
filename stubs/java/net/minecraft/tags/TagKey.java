package net.minecraft.tags;

/**
 * Stands in for Minecraft's TagKey: names a group of blocks or fluids. Each block lists its tags
 * where it is defined (Blocks).
 */
public record TagKey<T>(String name) {
}
