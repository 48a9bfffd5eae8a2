/*
 * Hooks the vanilla lake feature so that every block it sets successfully is reported to
 * LakePlacementCapture. When placement succeeds and at least one lava block was recorded, those
 * positions go to LavaLakeDecorator. The place wrapper opens a thread-local capture before the
 * original runs. The setBlock wrapper inside place adds positions while that capture is open, and
 * the finally block closes it and decides whether to decorate.
 */
package com.bratevik.betterlavalakes.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.bratevik.betterlavalakes.worldgen.LakePlacementCapture;
import com.bratevik.betterlavalakes.worldgen.LavaLakeDecorator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.LakeFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LakeFeature.class)
public class LakeFeatureMixin {

    /**
     * Wraps the original place method to decorate the resulting lake.
     */
    @WrapMethod(method = "place")
    private boolean betterLavaLakes$captureInvocation(
            FeaturePlaceContext<LakeFeature.Configuration> context,
            Operation<Boolean> original) {

        // This must come before the original call, so that the setBlock wrapper has a context to
        // record into.
        LakePlacementCapture.begin(context.level(), context.origin(), context.config());
        // It starts false so that, if the original throws, the finally block skips decoration.
        boolean success = false;

        try {
            // Run original lake-shape logic.
            success = original.call(context);
            return success;
        } finally {
            // finish runs in finally so the thread-local is cleared on every exit path, including
            // exceptions.
            LakePlacementCapture.Context captured = LakePlacementCapture.finish();
            // Decoration needs a true result from place, an open capture and at least one recorded
            // lava block. Water lakes record nothing because the capture keeps only lava states.
            if (success && captured != null && !captured.lava().isEmpty()) {
                LavaLakeDecorator.decorate(
                        captured.level(),
                        captured.origin(),
                        captured.lava());
            }
        }
    }

    /**
     * Records lake fluid only after WorldGenLevel reports the placement as successful.
     */
    @WrapOperation(
            method = "place",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/WorldGenLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"
            )
    )
    private boolean betterLavaLakes$recordLavaPlacement(
            WorldGenLevel level,
            BlockPos pos,
            BlockState state,
            int flags,
            Operation<Boolean> original) {
        // The real setBlock runs first, and only its true result leads to recording. Filtering out
        // non-lava states happens in recordSuccessfulPlacement.
        boolean placed = original.call(level, pos, state, flags);
        if (placed) {
            LakePlacementCapture.recordSuccessfulPlacement(pos, state);
        }
        return placed;
    }
}
