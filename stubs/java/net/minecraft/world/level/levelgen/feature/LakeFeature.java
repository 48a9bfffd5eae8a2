package net.minecraft.world.level.levelgen.feature;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stands in for Minecraft's lake feature: carves a seeded oval basin around the origin, with the
 * configured fluid up to the origin's height, deepest in the middle, and three blocks of air above.
 */
public class LakeFeature {
    public boolean place(FeaturePlaceContext<Configuration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Too close to the bedrock floor for a basin.
        if (origin.getY() <= Level.MIN_Y + 4) {
            return false;
        }
        Random random = new Random(level.getSeed() ^ origin.asLong());
        int radiusX = 3 + random.nextInt(4);
        int radiusZ = 3 + random.nextInt(4);
        for (int dx = -radiusX; dx <= radiusX; dx++) {
            for (int dz = -radiusZ; dz <= radiusZ; dz++) {
                double edge = (double) (dx * dx) / (radiusX * radiusX) + (double) (dz * dz) / (radiusZ * radiusZ);
                if (edge > 0.85 + 0.15 * random.nextDouble()) {
                    continue;
                }
                int depth = edge < 0.25 ? 3 : edge < 0.6 ? 2 : 1;
                for (int dy = 1 - depth; dy <= 3; dy++) {
                    BlockState state = dy <= 0 ? context.config().fluid() : Blocks.AIR.defaultBlockState();
                    level.setBlock(new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz), state, 2);
                }
            }
        }
        return true;
    }

    /** The fluid that fills the lake. */
    public record Configuration(BlockState fluid) {
    }
}
