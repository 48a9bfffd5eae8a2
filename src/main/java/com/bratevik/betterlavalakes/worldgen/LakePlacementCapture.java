/*
 * Holds one per-thread capture of a lake placement. begin stores the level, an immutable origin,
 * the configuration and an empty insertion-ordered set. recordSuccessfulPlacement adds lava
 * positions to that set, and finish returns the capture and clears it.
 */
package com.bratevik.betterlavalakes.worldgen;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.LakeFeature;

/**
 * Captures successful vanilla lake placements for post-processing after the feature returns.
 */
public final class LakePlacementCapture {
    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

    private LakePlacementCapture() {
    }

    public static void begin(WorldGenLevel level, BlockPos origin, LakeFeature.Configuration configuration) {
        // A LinkedHashSet keeps positions in first-placement order and drops repeats of the same
        // position.
        CURRENT.set(new Context(level, origin.immutable(), configuration, new LinkedHashSet<>()));
    }

    public static void recordSuccessfulPlacement(BlockPos pos, BlockState state) {
        Context context = CURRENT.get();
        // The call is ignored when no capture is open or when the placed state's fluid is not
        // lava.
        if (context == null || !state.getFluidState().is(FluidTags.LAVA)) {
            return;
        }
        // immutable() ensures that a mutable BlockPos the caller keeps changing does not alter the
        // stored entry.
        context.lava().add(pos.immutable());
    }

    public static Context finish() {
        Context context = CURRENT.get();
        // This returns null when begin was not called on this thread.
        CURRENT.remove();
        return context;
    }

    public record Context(
            WorldGenLevel level,
            BlockPos origin,
            LakeFeature.Configuration configuration,
            Set<BlockPos> lava
    ) {
    }
}
