// Stand-in for Minecraft's AxeItem.
package net.minecraft;

public class class_1743 extends class_1831 {
    public class_1743(int durability, double attackDamage, double attackSpeed, class_6862<class_2248> mineable) {
        super(durability, attackDamage, attackSpeed, mineable);
    }
}
