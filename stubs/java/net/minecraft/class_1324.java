// Stand-in for Minecraft's EntityAttributeInstance: a base value and its modifiers.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_1324 {
    private final class_1320 attribute;
    private double baseValue;
    private final Map<UUID, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_1320 attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public class_1320 method_6198() { return attribute; }

    public void method_6192(double baseValue) { this.baseValue = baseValue; }

    public class_1322 method_6199(UUID id) { return modifiers.get(id); }

    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.method_6189())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.method_6189(), modifier);
    }

    public void method_6200(UUID id) { modifiers.remove(id); }

    public Collection<class_1322> method_6195() { return List.copyOf(modifiers.values()); }

    public double method_6194() { return valueWith(List.of()); }

    /** The value with extra modifiers (the equipment's) applied beside this instance's own. */
    public double valueWith(Collection<class_1322> extra) {
        double value = baseValue;
        Collection<class_1322> all = new java.util.ArrayList<>(modifiers.values());
        all.addAll(extra);
        for (class_1322 m : all) if (m.method_6182() == class_1322.class_1323.field_6328) value += m.method_6186();
        double result = value;
        for (class_1322 m : all) if (m.method_6182() == class_1322.class_1323.field_6330) result += value * m.method_6186();
        for (class_1322 m : all) if (m.method_6182() == class_1322.class_1323.field_6331) result *= 1.0 + m.method_6186();
        // No clamping here; Minecraft passes the result through the attribute's clamp, which keeps
        // ranged attributes within their bounds.
        return result;
    }
}
