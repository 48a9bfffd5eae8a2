package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Stands in for Minecraft's FeaturePlaceContext: where a feature is placed, and how it is set up.
 */
public record FeaturePlaceContext<FC>(WorldGenLevel level, BlockPos origin, FC config) {
}
