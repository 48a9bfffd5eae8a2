/*
 * Wraps the chunk feature-generation step so that lake cleanup requested during it is queued per
 * thread and run once the step's call returns. begin opens a thread-local queue before the
 * original runs, and finish drains and runs that queue afterwards. Because finish runs as soon as
 * the call returns, it runs before the returned future completes, not after.
 */
package com.bratevik.betterlavalakes.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.bratevik.betterlavalakes.worldgen.LakeClearanceCapture;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ChunkStatusTasks.class)
public class ChunkStatusTasksMixin {
    @WrapMethod(method = "generateFeatures")
    private static CompletableFuture<ChunkAccess> betterLavaLakes$clearAfterFeatures(
            WorldGenContext context,
            ChunkStep step,
            StaticCache2D<GenerationChunkHolder> neighbors,
            ChunkAccess chunk,
            Operation<CompletableFuture<ChunkAccess>> original
    ) {
        LakeClearanceCapture.begin();
        try {
            return original.call(context, step, neighbors, chunk);
        } finally {
            // This sits in finally so the queue is drained and the thread-local is cleared even if
            // the original throws. Without it, a stale list would keep collecting requests from
            // later work on this thread.
            LakeClearanceCapture.finish();
        }
    }
}
