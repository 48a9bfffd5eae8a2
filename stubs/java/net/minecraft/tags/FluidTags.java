package net.minecraft.tags;

import net.minecraft.world.level.material.FluidState;

/**
 * Stands in for Minecraft's fluid tags: lava, and water for lakes of another fluid.
 */
public final class FluidTags {
    public static final TagKey<FluidState> LAVA = new TagKey<>("lava");
    public static final TagKey<FluidState> WATER = new TagKey<>("water");

    private FluidTags() {
    }
}
