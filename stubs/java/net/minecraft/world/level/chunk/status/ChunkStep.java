package net.minecraft.world.level.chunk.status;

/**
 * Stands in for Minecraft's ChunkStep; the stand-in names it only as a type.
 */
public final class ChunkStep {
}
