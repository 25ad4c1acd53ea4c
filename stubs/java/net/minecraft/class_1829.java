// Stand-in for Minecraft's SwordItem.
package net.minecraft;

public class class_1829 extends class_1831 {
    public class_1829(int durability, double attackDamage, double attackSpeed) {
        super(durability, attackDamage, attackSpeed, null);
    }

    /** As the game's sword, suited to cobweb alone. */
    @Override
    public boolean suitableFor(class_2680 state) { return state.method_26204() == class_2246.field_10343; }
}
