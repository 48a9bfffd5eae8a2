package net.minecraft.server;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatusTasks;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.chunk.status.WorldGenContext;

/**
 * Stands in for Minecraft's dedicated server: generates the Overworld's chunks around spawn for a
 * seed (the first argument, or a fixed default) and prints a top-down map of each lake placed.
 */
public final class Main {
    private static final long DEFAULT_SEED = 20261217L;
    /** Chunks generated on each side of the spawn chunk. */
    private static final int SPAWN_RADIUS = 2;
    /** Columns shown on each side of a lake's origin: the widest lake and its three rings. */
    private static final int MAP_RADIUS = 10;

    private Main() {
    }

    public static void main(String[] args) {
        long seed = args.length > 0 ? Long.parseLong(args[0]) : DEFAULT_SEED;
        Level level = new Level(Level.OVERWORLD, seed);
        WorldGenContext context = new WorldGenContext(level);
        System.out.println("Generating the Overworld around spawn, seed " + seed);
        for (int chunkX = -SPAWN_RADIUS; chunkX <= SPAWN_RADIUS; chunkX++) {
            for (int chunkZ = -SPAWN_RADIUS; chunkZ <= SPAWN_RADIUS; chunkZ++) {
                ChunkAccess chunk = ChunkStatusTasks.generateFeatures(context, new ChunkStep(),
                        new StaticCache2D<>(), new ChunkAccess(chunkX, chunkZ, new ArrayList<>())).join();
                for (BlockPos origin : chunk.lakes()) {
                    printLake(level, origin);
                }
            }
        }
    }

    /** Prints the lake's top lava level, north at the top, one letter a block. */
    private static void printLake(Level level, BlockPos origin) {
        System.out.println("Lava lake at " + origin.getX() + " " + origin.getY() + " " + origin.getZ()
                + " (L lava, M magma, T tuff, S stone, . air, # other)");
        for (int z = origin.getZ() - MAP_RADIUS; z <= origin.getZ() + MAP_RADIUS; z++) {
            StringBuilder row = new StringBuilder();
            for (int x = origin.getX() - MAP_RADIUS; x <= origin.getX() + MAP_RADIUS; x++) {
                row.append(letter(level.getBlockState(new BlockPos(x, origin.getY(), z))));
            }
            System.out.println(row);
        }
    }

    private static char letter(BlockState state) {
        return state.is(Blocks.LAVA) ? 'L' : state.is(Blocks.MAGMA_BLOCK) ? 'M' : state.is(Blocks.TUFF) ? 'T'
                : state.is(Blocks.STONE) ? 'S' : state.isAir() ? '.' : '#';
    }
}
