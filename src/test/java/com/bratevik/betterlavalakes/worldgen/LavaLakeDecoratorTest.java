/*
 * Places lakes through LakeFeature into in-memory Levels and inspects the blocks around the lava.
 * The rings helper groups the blocks on the origin's layer by their column distance to the nearest
 * lava, so tests can demand a first ring of magma and tuff, a second of tuff alone and a third of
 * mostly stone around an Overworld lava lake. Other tests require no ring around water lakes,
 * Nether lakes or failed placements. They also check that LakeClearanceCapture defers the clearing
 * above the lava to its finish or to the end of a feature step, and which blocks that clearing
 * spares.
 */
package com.bratevik.betterlavalakes.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.LakeFeature;

import org.junit.jupiter.api.Test;

class LavaLakeDecoratorTest {
    /**
     * Level draws its surface cover from the seed, so every Level built here has the same terrain.
     */
    private static final long SEED = 7;
    private static final LakeFeature.Configuration LAVA = new LakeFeature.Configuration(Blocks.LAVA.defaultBlockState());
    /**
     * Y 30 lies in the stone band of Level's terrain (stone below SURFACE_Y - 3), well under the
     * dirt and grass.
     */
    private static final BlockPos UNDERGROUND = new BlockPos(8, 30, 8);

    /** Places a lake through the region of chunk (0, 0), as a feature step would. */
    private static boolean place(Level level, BlockPos origin, LakeFeature.Configuration config) {
        // The region of chunk (0, 0) accepts writes in chunks -1 to 1, that is x and z from -16 to
        // 31; a write outside that zone changes nothing and returns false.
        return new LakeFeature().place(new FeaturePlaceContext<>(new WorldGenRegion(level, 0, 0), origin, config));
    }

    /** The blocks at the origin's height by their distance in columns (Chebyshev) from the nearest lava. */
    private static Map<Integer, List<Block>> rings(Level level, BlockPos origin) {
        Set<BlockPos> lava = new HashSet<>();
        List<BlockPos> around = new ArrayList<>();
        // Scans a 25 by 25 square of columns, 12 on each side of the origin, at the origin's
        // height only.
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                BlockPos pos = new BlockPos(origin.getX() + dx, origin.getY(), origin.getZ() + dz);
                around.add(pos);
                if (level.getBlockState(pos).is(Blocks.LAVA)) lava.add(pos);
            }
        }
        // A TreeMap keeps the rings sorted by distance; key 0 holds the lava blocks themselves.
        Map<Integer, List<Block>> rings = new TreeMap<>();
        for (BlockPos pos : around) {
            // The distance is the smallest Chebyshev distance to any lava, so lava at (8, 8) puts
            // (10, 7) in ring 2 (max of 2 and 1). With no lava in the square, every block falls
            // under key -1.
            int distance = lava.stream().mapToInt(l -> Math.max(Math.abs(l.getX() - pos.getX()),
                    Math.abs(l.getZ() - pos.getZ()))).min().orElse(-1);
            rings.computeIfAbsent(distance, d -> new ArrayList<>()).add(level.getBlockState(pos).getBlock());
        }
        return rings;
    }

    private static long count(Map<Integer, List<Block>> rings, int ring, Block block) {
        // Throws if no block lies at that distance, so callers ask only for rings that the lake
        // must produce.
        return rings.get(ring).stream().filter(b -> b == block).count();
    }

    @Test
    void ringsAnOverworldLavaLake() {
        Level level = new Level(Level.OVERWORLD, SEED);
        // SURFACE_Y is the grass block layer, so this lake is placed at the surface rather than in
        // stone.
        BlockPos origin = new BlockPos(8, Level.SURFACE_Y, 8);
        assertTrue(place(level, origin, LAVA));
        Map<Integer, List<Block>> rings = rings(level, origin);
        assertTrue(count(rings, 1, Blocks.MAGMA_BLOCK) > 0 && count(rings, 1, Blocks.TUFF) > 0);
        // The two counts add up to the ring's size, so ring 1 holds nothing but magma and tuff.
        assertEquals(rings.get(1).size(), count(rings, 1, Blocks.MAGMA_BLOCK) + count(rings, 1, Blocks.TUFF));
        assertEquals(rings.get(2).size(), count(rings, 2, Blocks.TUFF));
        long stone = count(rings, 3, Blocks.STONE);
        // Ring 3 must be partly but not wholly stone: with 40 blocks, stone must number 21 to 39.
        assertTrue(stone > rings.get(3).size() / 2 && stone < rings.get(3).size(), stone + " of " + rings.get(3).size());
    }

    @Test
    void leavesOtherLakesAsPlaced() {
        Level water = new Level(Level.OVERWORLD, SEED);
        assertTrue(place(water, UNDERGROUND, new LakeFeature.Configuration(Blocks.WATER.defaultBlockState())));
        Level nether = new Level(Level.NETHER, SEED);
        assertTrue(place(nether, UNDERGROUND, LAVA));
        Level failed = new Level(Level.OVERWORLD, SEED);
        // MIN_Y + 4 is y -60, four blocks above the bedrock floor, where the placement is expected
        // to fail.
        BlockPos nearBottom = new BlockPos(8, Level.MIN_Y + 4, 8);
        assertFalse(place(failed, nearBottom, LAVA));
        assertSame(Blocks.STONE, failed.getBlockState(nearBottom).getBlock());
        for (Level level : List.of(water, nether, failed)) {
            // The failed placement is checked at its own origin, the other two at UNDERGROUND.
            BlockPos origin = level == failed ? nearBottom : UNDERGROUND;
            // All rings are flattened, including key -1, which collects every block when no lava
            // was found.
            assertTrue(rings(level, origin).values().stream().flatMap(List::stream)
                    .noneMatch(block -> block == Blocks.MAGMA_BLOCK || block == Blocks.TUFF));
        }
    }

    @Test
    void clearsAboveTheLavaWhenTheStepEnds() {
        BlockPos above = UNDERGROUND.above(4);
        Level atOnce = new Level(Level.OVERWORLD, SEED);
        place(atOnce, UNDERGROUND, LAVA);
        // With no capture open, the clearing happens within place itself.
        assertTrue(atOnce.getBlockState(above).isAir() && atOnce.getBlockState(above.above()).isAir());

        Level deferred = new Level(Level.OVERWORLD, SEED);
        // While this capture is open, the clearing above the lava is held back.
        LakeClearanceCapture.begin();
        try {
            place(deferred, UNDERGROUND, LAVA);
            assertSame(Blocks.STONE, deferred.getBlockState(above).getBlock());
        } finally {
            // Finishing in finally keeps a failed assertion from leaving the capture open for the
            // code that follows.
            LakeClearanceCapture.finish();
        }
        assertTrue(deferred.getBlockState(above).isAir());

        // A feature step clears its own lakes before it returns, even inside a capture opened
        // around it, which would otherwise keep the clearance until its own finish.
        Level level = new Level(Level.OVERWORLD, SEED);
        WorldGenContext context = new WorldGenContext(level);
        int checked = 0;
        // Walks along x, up to 100 chunks, until two underground lakes have been seen.
        for (int chunkX = 0; chunkX < 100 && checked < 2; chunkX++) {
            ChunkAccess chunk = new ChunkAccess(chunkX, 0, new ArrayList<>());
            LakeClearanceCapture.begin();
            try {
                ChunkStatusTasks.generateFeatures(context, new ChunkStep(), new StaticCache2D<>(), chunk).join();
                for (BlockPos lake : chunk.lakes()) {
                    // Only lakes more than 10 blocks below the surface count; the surface lakes
                    // are skipped.
                    if (lake.getY() < Level.SURFACE_Y - 10) {
                        // The capture opened above is still unfinished here, so air at 4 and 5
                        // above the lake shows that the feature step did the clearing itself.
                        assertTrue(level.getBlockState(lake.above(4)).isAir() && level.getBlockState(lake.above(5)).isAir());
                        checked++;
                    }
                }
            } finally {
                LakeClearanceCapture.finish();
            }
        }
        // The loop stops only between chunks, so the count must land on exactly two, with no chunk
        // that holds extra underground lakes.
        assertEquals(2, checked);
    }

    @Test
    void clearanceSparesWhatItMustAndRemovesUnsupportedPlants() {
        // The lake's east edge lies beyond its region's write zone (x 32 and on).
        BlockPos origin = new BlockPos(30, 30, 8);
        // X 31 is still inside chunk 1 (31 >> 4 is 1), so the east column can be written.
        BlockPos east = new BlockPos(31, 30, 8);
        Level level = new Level(Level.OVERWORLD, SEED);
        level.setBlock(origin.above(4), Blocks.SPAWNER.defaultBlockState());
        level.setBlock(origin.above(5), Blocks.BEDROCK.defaultBlockState());
        // The snow rests on the bedrock placed just below it.
        level.setBlock(origin.above(6), Blocks.SNOW.defaultBlockState());
        level.setBlock(east.above(5), Blocks.BEDROCK.defaultBlockState());
        // This short grass also rests on bedrock, in the east column.
        level.setBlock(east.above(6), Blocks.SHORT_GRASS.defaultBlockState());
        place(level, origin, LAVA);

        assertSame(Blocks.SPAWNER, level.getBlockState(origin.above(4)).getBlock());
        assertSame(Blocks.BEDROCK, level.getBlockState(origin.above(5)).getBlock());
        // The spawner, the bedrock and the snow on top of it must all be left in place.
        assertSame(Blocks.SNOW, level.getBlockState(origin.above(6)).getBlock());
        assertTrue(level.getBlockState(east.above(4)).isAir());
        // The short grass on bedrock is expected to be gone, although the snow on bedrock at the
        // origin stays.
        assertTrue(level.getBlockState(east.above(6)).isAir());
        // A fresh Level with the same seed gives the terrain each position would have had if
        // nothing had been written.
        Level untouched = new Level(Level.OVERWORLD, SEED);
        // Columns x 32 to 45 lie outside the write zone, so every block there must match the
        // untouched terrain.
        for (int x = 32; x <= 45; x++) {
            for (int y = 20; y <= 40; y++) {
                for (int z = -8; z <= 24; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    assertSame(untouched.getBlockState(pos), level.getBlockState(pos), pos::toString);
                }
            }
        }
    }
}
