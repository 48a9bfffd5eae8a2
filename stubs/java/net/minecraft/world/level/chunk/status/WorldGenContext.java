package net.minecraft.world.level.chunk.status;

import net.minecraft.world.level.Level;

/**
 * Stands in for Minecraft's WorldGenContext: the level that chunks are generated in.
 */
public record WorldGenContext(Level level) {
}
