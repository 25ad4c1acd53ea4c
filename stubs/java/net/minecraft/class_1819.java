// Stand-in for Minecraft's ShieldItem.
package net.minecraft;

public class class_1819 extends class_1792 {
    public class_1819(int maxCount, int maxDamage) { super(maxCount, maxDamage, null); }
}
