package net.minecraft.world.level.chunk.status;

import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.LakeFeature;

/**
 * Stands in for Minecraft's chunk generation steps; of them only the feature step, whose one
 * feature is the lava lake.
 */
public final class ChunkStatusTasks {
    /** One chunk in this many gets a lava lake. */
    private static final int LAKE_RARITY = 4;

    private ChunkStatusTasks() {
    }

    /**
     * Places the chunk's features through a region around it: where the chunk's seeded chance
     * says so, a lava lake at a seeded spot in the chunk, at the surface or underground.
     */
    public static CompletableFuture<ChunkAccess> generateFeatures(WorldGenContext context, ChunkStep step,
            StaticCache2D<GenerationChunkHolder> neighbors, ChunkAccess chunk) {
        Level level = context.level();
        WorldGenRegion region = new WorldGenRegion(level, chunk.x(), chunk.z());
        Random random = new Random(level.getSeed() ^ chunk.x() * 341873128712L ^ chunk.z() * 132897987541L);
        if (random.nextInt(LAKE_RARITY) == 0) {
            int x = chunk.x() * 16 + random.nextInt(16);
            int z = chunk.z() * 16 + random.nextInt(16);
            int y = random.nextBoolean() ? Level.SURFACE_Y : Level.MIN_Y + 5 + random.nextInt(100);
            BlockPos origin = new BlockPos(x, y, z);
            LakeFeature.Configuration lava = new LakeFeature.Configuration(Blocks.LAVA.defaultBlockState());
            if (new LakeFeature().place(new FeaturePlaceContext<>(region, origin, lava))) {
                chunk.lakes().add(origin);
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }
}
