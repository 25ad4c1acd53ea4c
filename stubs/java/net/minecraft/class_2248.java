// Stand-in for Minecraft's Block: hardness, collision, light, fluid, tags and whether it holds a block entity.
package net.minecraft;

import java.util.Set;

public class class_2248 {
    private final float hardness;
    private final boolean collides;
    private final int luminance;
    private final class_3610 fluid;
    private final boolean hasBlockEntity;
    private final boolean replaceable;
    private final Set<class_6862<class_2248>> tags;
    /**
     * Each block has one state with no properties, where Minecraft blocks can have many states.
     */
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(float hardness, boolean collides, int luminance, class_3610 fluid, boolean hasBlockEntity, boolean replaceable,
            Set<class_6862<class_2248>> tags) {
        this.hardness = hardness;
        this.collides = collides;
        this.luminance = luminance;
        this.fluid = fluid;
        this.hasBlockEntity = hasBlockEntity;
        this.replaceable = replaceable;
        this.tags = tags;
    }

    public class_2680 method_9564() { return defaultState; }

    public float hardness() { return hardness; }

    public boolean collides() { return collides; }

    public int luminance() { return luminance; }

    public class_3610 fluid() { return fluid; }

    public boolean hasBlockEntity() { return hasBlockEntity; }

    public boolean replaceable() { return replaceable; }

    public Set<class_6862<class_2248>> tags() { return tags; }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
