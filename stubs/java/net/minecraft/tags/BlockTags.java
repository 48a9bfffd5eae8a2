/*
 * Each key is a record compared by name, so a new key with the same name equals the constant.
 */
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/**
 * Stands in for Minecraft's block tags that the mod asks about. Blocks says which blocks carry them.
 */
public final class BlockTags {
    public static final TagKey<Block> LOGS = new TagKey<>("logs");
    public static final TagKey<Block> LEAVES = new TagKey<>("leaves");
    public static final TagKey<Block> REPLACEABLE = new TagKey<>("replaceable");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = new TagKey<>("base_stone_overworld");
    public static final TagKey<Block> DIRT = new TagKey<>("dirt");
    public static final TagKey<Block> MUD = new TagKey<>("mud");
    public static final TagKey<Block> SAND = new TagKey<>("sand");
    public static final TagKey<Block> TERRACOTTA = new TagKey<>("terracotta");
    public static final TagKey<Block> IRON_ORES = new TagKey<>("iron_ores");
    public static final TagKey<Block> COPPER_ORES = new TagKey<>("copper_ores");
    public static final TagKey<Block> GOLD_ORES = new TagKey<>("gold_ores");

    private BlockTags() {
    }
}
