/*
 * Checks that LakePlacementCapture keeps lava placements only while a capture is open and drops
 * any other fluid. Without an open capture, a recorded placement is lost and finish returns null.
 */
package com.bratevik.betterlavalakes.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.LakeFeature;

import org.junit.jupiter.api.Test;

class LakePlacementCaptureTest {
    @Test
    void recordsOnlyLavaPlacedInsideACapture() {
        BlockPos pos = new BlockPos(1, 2, 3);
        LakePlacementCapture.recordSuccessfulPlacement(pos, Blocks.LAVA.defaultBlockState());
        assertNull(LakePlacementCapture.finish());

        LakePlacementCapture.begin(new WorldGenRegion(new Level(Level.OVERWORLD, 1), 0, 0), pos,
                new LakeFeature.Configuration(Blocks.LAVA.defaultBlockState()));
        // The capture was begun with a lava configuration, yet this water placement is still left
        // out, so the result holds only pos.above().
        LakePlacementCapture.recordSuccessfulPlacement(pos, Blocks.WATER.defaultBlockState());
        LakePlacementCapture.recordSuccessfulPlacement(pos.above(), Blocks.LAVA.defaultBlockState());
        assertEquals(Set.of(pos.above()), LakePlacementCapture.finish().lava());
    }
}
