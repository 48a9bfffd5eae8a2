package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stands in for Minecraft's WorldGenLevel: what a feature reads and writes while it generates.
 */
public interface WorldGenLevel {
    Level getLevel();

    long getSeed();

    BlockState getBlockState(BlockPos pos);

    /** Returns whether the block changed; the stand-in ignores the update flags. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);
}
