package net.minecraft.world.level.block;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Stands in for Minecraft's Block: one kind of block with a single state, which holds its tags,
 * its fluid, whether it has a block entity and what it must stand on (null: anything).
 */
public class Block {
    private final BlockState defaultState;

    @SafeVarargs
    public Block(FluidState fluid, boolean blockEntity, Predicate<BlockState> support, TagKey<Block>... tags) {
        defaultState = new BlockState(this, Set.of(tags), fluid, blockEntity, support);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
