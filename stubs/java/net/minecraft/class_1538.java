// Stand-in for Minecraft's LightningEntity: a bolt that lasts a moment.
package net.minecraft;

public class class_1538 extends class_1297 {
    public class_1538(class_1299<? extends class_1538> type, class_1937 world) { super(type, world); }

    /**
     * Ignored here; the game keeps the flag, so a cosmetic bolt sets no fire and hurts nothing.
     */
    public void method_29498(boolean cosmetic) {}

    @Override
    public void method_5773() {
        if (++field_6012 > 2) method_31472();
    }
}
