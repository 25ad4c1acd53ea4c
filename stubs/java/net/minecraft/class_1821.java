// Stand-in for Minecraft's ShovelItem.
package net.minecraft;

public class class_1821 extends class_1831 {
    public class_1821(int durability, double attackDamage, double attackSpeed, class_6862<class_2248> mineable) {
        super(durability, attackDamage, attackSpeed, mineable);
    }
}
