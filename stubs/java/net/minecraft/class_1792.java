// Stand-in for Minecraft's Item: max count and durability, food, and the attribute modifiers it gives in a slot.
package net.minecraft;

import java.util.Map;

public class class_1792 {
    private final int maxDamage;
    private final class_4174 food;

    /**
     * maxCount is dropped here; the game's item keeps it as its stack limit.
     */
    public class_1792(int maxCount, int maxDamage, class_4174 food) {
        this.maxDamage = maxDamage;
        this.food = food;
    }

    public class_1792() { this(64, 0, null); }

    public int method_7841() { return maxDamage; }

    public boolean method_19263() { return food != null; }

    public class_4174 method_19264() { return food; }

    /** What this item adds to its holder's attributes while in the slot. */
    public Map<class_1320, class_1322> modifiers(class_1304 slot) { return Map.of(); }

    /** Whether this item, as a tool, is the right one to break the block. */
    public boolean suitableFor(class_2680 state) { return false; }

    @Override
    public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
