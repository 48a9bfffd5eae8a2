package net.minecraft.world.level.block.state;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/**
 * Stands in for Minecraft's BlockState: the one state of a stand-in Block.
 */
public final class BlockState {
    private final Block block;
    private final Set<TagKey<Block>> tags;
    private final FluidState fluid;
    private final boolean blockEntity;
    private final Predicate<BlockState> support;

    public BlockState(Block block, Set<TagKey<Block>> tags, FluidState fluid, boolean blockEntity,
            Predicate<BlockState> support) {
        this.block = block;
        this.tags = tags;
        this.fluid = fluid;
        this.blockEntity = blockEntity;
        this.support = support;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasBlockEntity() {
        return blockEntity;
    }

    public FluidState getFluidState() {
        return fluid;
    }

    /** Whether the block below is one this block can stand on. */
    public boolean canSurvive(WorldGenLevel level, BlockPos pos) {
        // Only the block directly below decides survival here; in Minecraft each block has its own
        // rule, and a wall torch, for instance, checks the block it hangs on.
        return support == null || support.test(level.getBlockState(pos.below()));
    }
}
