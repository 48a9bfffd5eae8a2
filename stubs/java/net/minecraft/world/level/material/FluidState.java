package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/**
 * Stands in for Minecraft's FluidState: the fluid a block holds, named by its tag, or EMPTY.
 */
public record FluidState(TagKey<FluidState> tag) {
    public static final FluidState EMPTY = new FluidState(null);

    public boolean isEmpty() {
        return tag == null;
    }

    public boolean is(TagKey<FluidState> tag) {
        return tag.equals(this.tag);
    }
}
