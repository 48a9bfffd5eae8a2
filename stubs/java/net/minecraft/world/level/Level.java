package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stands in for Minecraft's Level: one dimension of an in-memory world. Each untouched position
 * holds flat terrain (a bedrock floor, stone, three blocks of dirt under a grass block at
 * SURFACE_Y, and on some columns, picked by the seed, short grass or snow on top); what was
 * written since is kept in a map.
 */
public class Level {
    public static final Identifier OVERWORLD = Identifier.fromNamespaceAndPath("minecraft", "overworld");
    public static final Identifier NETHER = Identifier.fromNamespaceAndPath("minecraft", "the_nether");
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    public static final int SURFACE_Y = 64;

    private final Identifier dimension;
    private final long seed;
    private final Map<BlockPos, BlockState> written = new HashMap<>();

    public Level(Identifier dimension, long seed) {
        this.dimension = dimension;
        this.seed = seed;
    }

    public Identifier dimension() {
        return dimension;
    }

    public long getSeed() {
        return seed;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = written.get(pos);
        return state != null ? state : terrain(pos);
    }

    /** Writes nothing and returns false outside the world's height or when the block is already there. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y || getBlockState(pos) == state) {
            return false;
        }
        written.put(pos, state);
        return true;
    }

    private BlockState terrain(BlockPos pos) {
        int y = pos.getY();
        if (y < MIN_Y || y > SURFACE_Y + 1) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        if (y < SURFACE_Y) {
            return (y < SURFACE_Y - 3 ? Blocks.STONE : Blocks.DIRT).defaultBlockState();
        }
        if (y == SURFACE_Y) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        int cover = new Random(seed ^ pos.getX() * 0x9E3779B97F4A7C15L ^ pos.getZ() * 0xC2B2AE3D27D4EB4FL).nextInt(8);
        return (cover == 0 ? Blocks.SHORT_GRASS : cover == 1 ? Blocks.SNOW : Blocks.AIR).defaultBlockState();
    }
}
