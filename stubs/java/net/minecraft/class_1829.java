// Stand-in for Minecraft's SwordItem.
package net.minecraft;

public class class_1829 extends class_1831 {
    public class_1829(int durability, double attackDamage, double attackSpeed, class_6862<class_2248> mineable) {
        super(durability, attackDamage, attackSpeed, mineable);
    }
}
