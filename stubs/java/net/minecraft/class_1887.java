// Stand-in for Minecraft's Enchantment.
package net.minecraft;

public record class_1887(String id) {
    @Override
    public String toString() { return id; }
}
