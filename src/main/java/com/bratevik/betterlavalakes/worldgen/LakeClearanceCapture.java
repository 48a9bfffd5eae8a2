/*
 * Keeps a per-thread queue of lake cleanup requests so that finishClearanceAndVegetation can wait
 * until the enclosing generation call ends. Between begin and finish, schedule queues requests.
 * finish removes the queue and runs the requests in the order they were scheduled. Outside that
 * window, schedule runs the cleanup at once.
 */
package com.bratevik.betterlavalakes.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Defers final lake cleanup until the chunk's feature generation step has finished.
 */
public final class LakeClearanceCapture {
    /**
     * A null value means no window is open on this thread.
     */
    private static final ThreadLocal<List<Request>> CURRENT = new ThreadLocal<>();

    private LakeClearanceCapture() {
    }

    public static void begin() {
        // This replaces any list already set on this thread, so requests queued before a second
        // begin are not run.
        CURRENT.set(new ArrayList<>());
    }

    public static void schedule(
            WorldGenLevel level,
            Set<BlockPos> surfaceLava,
            Set<BlockPos> shoreline,
            LavaLakeDecorator.WallStats wallStats
    ) {
        List<Request> requests = CURRENT.get();
        // The sets are copied so that later changes by the caller do not alter the deferred
        // request. Set.copyOf throws on null elements.
        Request request = new Request(level, Set.copyOf(surfaceLava), Set.copyOf(shoreline), wallStats);
        if (requests == null) {
            LavaLakeDecorator.finishClearanceAndVegetation(
                    level,
                    request.surfaceLava(),
                    request.shoreline(),
                    wallStats
            );
        } else {
            requests.add(request);
        }
    }

    public static void finish() {
        List<Request> requests = CURRENT.get();
        // The queue is removed before running, so any schedule call made during the cleanup sees
        // null and runs immediately.
        CURRENT.remove();
        if (requests == null) {
            return;
        }

        for (Request request : requests) {
            LavaLakeDecorator.finishClearanceAndVegetation(
                    request.level(),
                    request.surfaceLava(),
                    request.shoreline(),
                    request.wallStats()
            );
        }
    }

    private record Request(
            WorldGenLevel level,
            Set<BlockPos> surfaceLava,
            Set<BlockPos> shoreline,
            LavaLakeDecorator.WallStats wallStats
    ) {
    }
}
