// Stand-in for Minecraft's GuardianEntity.
package net.minecraft;

/**
 * Only the inherited melee goals here; the game's guardian attacks with a beam.
 */
public class class_1577 extends class_1588 {
    public class_1577(class_1299<? extends class_1577> type, class_1937 world) { super(type, world); }
}
