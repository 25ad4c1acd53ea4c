// Stand-in for Minecraft's ArrowEntity: carries status effects onto what it hits.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1667 extends class_1665 {
    private final List<class_1293> effects = new ArrayList<>();

    public class_1667(class_1299<? extends class_1667> type, class_1937 world) { super(type, world); }

    public void method_7463(class_1293 effect) { effects.add(effect); }

    @Override
    protected void onHit(class_1309 target) {
        for (class_1293 effect : effects) {
            target.method_37222(new class_1293(effect.method_5579(), effect.method_5584(), effect.method_5578()), method_24921());
        }
    }
}
