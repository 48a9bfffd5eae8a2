package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Stands in for Minecraft's ChunkAccess: a chunk's coordinates, and the origin of each lake its
 * feature step placed (the blocks themselves live in the Level).
 */
public record ChunkAccess(int x, int z, List<BlockPos> lakes) {
}
