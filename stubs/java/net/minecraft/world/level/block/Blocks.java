package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Stands in for Minecraft's block list: the blocks the mod names, and those the stand-in world is
 * made of. Each block's tags are set here.
 */
public final class Blocks {
    /** Plants grow on dirt-tagged blocks; snow lies on any solid block. */
    private static final Predicate<BlockState> ON_DIRT = below -> below.is(BlockTags.DIRT);
    /**
     * Snow here needs a block below that is not air, fluid, replaceable or snow, whereas Minecraft
     * checks that the top face below is full, so an eight-layer snow block holds snow there but
     * never here.
     */
    private static final Predicate<BlockState> ON_SOLID = below -> !below.isAir()
            && below.getFluidState().isEmpty() && !below.is(BlockTags.REPLACEABLE) && !below.is(Blocks.SNOW);

    public static final Block AIR = block(BlockTags.REPLACEABLE);
    public static final Block STONE = block(BlockTags.BASE_STONE_OVERWORLD);
    public static final Block TUFF = block(BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DIRT = block(BlockTags.DIRT);
    public static final Block GRASS_BLOCK = block(BlockTags.DIRT);
    public static final Block SHORT_GRASS = new Block(FluidState.EMPTY, false, ON_DIRT, BlockTags.REPLACEABLE);
    public static final Block SNOW = new Block(FluidState.EMPTY, false, ON_SOLID);
    public static final Block SNOW_BLOCK = block();
    public static final Block BEDROCK = block();
    public static final Block SPAWNER = new Block(FluidState.EMPTY, true, null);
    public static final Block MAGMA_BLOCK = block();
    public static final Block GRAVEL = block();
    public static final Block CLAY = block();
    public static final Block CALCITE = block();
    public static final Block LAVA = new Block(new FluidState(FluidTags.LAVA), false, null, BlockTags.REPLACEABLE);
    public static final Block WATER = new Block(new FluidState(FluidTags.WATER), false, null, BlockTags.REPLACEABLE);
    public static final Block COAL_ORE = block();
    public static final Block DEEPSLATE_COAL_ORE = block();
    public static final Block REDSTONE_ORE = block();
    public static final Block DEEPSLATE_REDSTONE_ORE = block();
    public static final Block LAPIS_ORE = block();
    public static final Block DEEPSLATE_LAPIS_ORE = block();
    public static final Block DIAMOND_ORE = block();
    public static final Block DEEPSLATE_DIAMOND_ORE = block();
    public static final Block EMERALD_ORE = block();
    public static final Block DEEPSLATE_EMERALD_ORE = block();

    private Blocks() {
    }

    @SafeVarargs
    private static Block block(TagKey<Block>... tags) {
        return new Block(FluidState.EMPTY, false, null, tags);
    }
}
