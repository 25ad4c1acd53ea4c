// Stand-in for Minecraft's BlazeEntity.
package net.minecraft;

/**
 * Only the inherited melee goals here; the game's blaze shoots fireballs.
 */
public class class_1545 extends class_1588 {
    public class_1545(class_1299<? extends class_1545> type, class_1937 world) { super(type, world); }
}
