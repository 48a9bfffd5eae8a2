package net.minecraft.server.level;

/**
 * Stands in for Minecraft's GenerationChunkHolder; the stand-in names it only as a type.
 */
public final class GenerationChunkHolder {
}
