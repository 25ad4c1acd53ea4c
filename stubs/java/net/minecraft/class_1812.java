// Stand-in for Minecraft's PotionItem.
package net.minecraft;

public class class_1812 extends class_1792 {
    public class_1812(int maxCount, int maxDamage) { super(maxCount, maxDamage, null); }
}
