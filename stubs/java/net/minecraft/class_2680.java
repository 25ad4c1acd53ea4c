// Stand-in for Minecraft's BlockState: one state for each block.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }

    public float method_26214(class_1922 world, class_2338 pos) { return block.hardness(); }

    public boolean method_26215() { return block == class_2246.field_10124; }

    public boolean blocksMovement() { return block.collides(); }

    public class_265 method_26220(class_1922 world, class_2338 pos) { return block.collides() ? class_265.FULL : class_265.EMPTY; }

    public class_3610 method_26227() { return block.fluid(); }

    public boolean method_26164(class_6862<class_2248> tag) { return block.tags().contains(tag); }

    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) { return block.collides(); }

    public boolean method_26212(class_1922 world, class_2338 pos) { return block.collides(); }

    public boolean method_45474() { return block.replaceable(); }

    public int method_26213() { return block.luminance(); }

    /**
     * Prints only the block id here, while Minecraft prints the block in braces followed by its
     * property values.
     */
    @Override
    public String toString() { return String.valueOf(class_7923.field_41175.method_10221(block)); }
}
