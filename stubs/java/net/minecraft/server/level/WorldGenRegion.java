package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stands in for Minecraft's WorldGenRegion: the view of a Level that a chunk's feature step
 * writes through. Its write zone is the chunk and its eight neighbours; a write outside it
 * changes nothing and returns false.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public WorldGenRegion(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public boolean isWithinWriteZone(BlockPos pos) {
        return Math.abs((pos.getX() >> 4) - chunkX) <= 1 && Math.abs((pos.getZ() >> 4) - chunkZ) <= 1;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public long getSeed() {
        return level.getSeed();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return isWithinWriteZone(pos) && level.setBlock(pos, state);
    }
}
