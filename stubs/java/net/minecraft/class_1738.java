// Stand-in for Minecraft's ArmorItem: armour and toughness in its slot.
package net.minecraft;

import java.util.Map;
import java.util.UUID;

public class class_1738 extends class_1792 {
    private final class_1304 slot;
    private final double armor;
    private final double toughness;

    public class_1738(class_1304 slot, double armor, double toughness, int durability) {
        super(1, durability, null);
        this.slot = slot;
        this.armor = armor;
        this.toughness = toughness;
    }

    public class_1304 slot() { return slot; }

    @Override
    public Map<class_1320, class_1322> modifiers(class_1304 slot) {
        if (slot != this.slot) return Map.of();
        // Ids come from a name hash here, where Minecraft keeps fixed per-slot ids.
        UUID id = UUID.nameUUIDFromBytes(("armor." + slot).getBytes());
        return Map.of(class_5134.field_23724, new class_1322(id, "Armor modifier", armor, class_1322.class_1323.field_6328),
                class_5134.field_23725, new class_1322(id, "Armor toughness", toughness, class_1322.class_1323.field_6328));
    }
}
