package net.minecraft.util;

/**
 * Stands in for Minecraft's StaticCache2D, the grid of a chunk's neighbours; the stand-in passes
 * it along empty.
 */
public final class StaticCache2D<T> {
}
