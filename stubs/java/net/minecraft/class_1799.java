// Stand-in for Minecraft's ItemStack: an item with count, damage, enchantments and potion.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    private int damage;
    private boolean charged;
    private class_1842 potion;
    private final Map<class_1887, Integer> enchantments = new LinkedHashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    public int method_7947() { return count; }

    public int method_7919() { return damage; }

    public int method_7936() { return item.method_7841(); }

    public boolean method_7960() { return this == field_8037 || item == class_1802.field_8162 || count <= 0; }

    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    public boolean method_7951(class_2680 state) { return item.suitableFor(state); }

    public void method_7978(class_1887 enchantment, int level) { enchantments.put(enchantment, level); }

    public Map<class_1887, Integer> enchantments() { return enchantments; }

    /**
     * The charged and potion fields have no setter here, so these always give false and null,
     * where Minecraft reads both from the stack's data.
     */
    public boolean charged() { return charged; }

    public class_1842 potion() { return potion; }

    @Override
    public String toString() { return count + " " + method_7909() + (enchantments.isEmpty() ? "" : " " + enchantments); }
}
