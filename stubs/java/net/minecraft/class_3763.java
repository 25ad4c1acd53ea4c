// Stand-in for Minecraft's RaiderEntity.
package net.minecraft;

public abstract class class_3763 extends class_3732 {
    protected class_3763(class_1299<? extends class_3763> type, class_1937 world) { super(type, world); }
}
