// Stand-in for Minecraft's WitchEntity: it takes players as targets but, throwing no potions here, never hits them.
package net.minecraft;

public class class_1640 extends class_3763 {
    public class_1640(class_1299<? extends class_1640> type, class_1937 world) { super(type, world); }

    @Override
    protected void method_5959() {
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }
}
