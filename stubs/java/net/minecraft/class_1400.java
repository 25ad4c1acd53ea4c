// Stand-in for Minecraft's ActiveTargetGoal: picks the closest valid entity of a class as the target.
package net.minecraft;

import java.util.EnumSet;
import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1405 {
    protected final Class<T> field_6643;
    protected final int field_6641;
    protected class_1309 field_6644;
    protected class_4051 field_6642;

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
        this(mob, targetClass, 10, checkVisibility, false, null);
    }

    public class_1400(class_1308 mob, Class<T> targetClass, int reciprocalChance, boolean checkVisibility, boolean checkCanNavigate,
            Predicate<class_1309> predicate) {
        super(mob, checkVisibility);
        this.field_6643 = targetClass;
        this.field_6641 = reciprocalChance;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
        this.field_6642 = class_4051.method_36625().method_18418(method_6326()).method_18420(predicate);
        if (!checkVisibility) field_6642.method_36627();
    }

    @Override
    public boolean method_6264() {
        if (field_6641 > 0 && field_6660.method_6051().method_43048(field_6641) != 0) return false;
        class_1309 best = null;
        double bestDistance = Double.MAX_VALUE;
        double range = method_6326();
        // The search reaches range blocks up and down; Minecraft's goal searches only 4 blocks
        // vertically.
        for (T candidate : field_6660.method_37908().method_8390(field_6643, field_6660.method_5829().method_1014(range), e -> true)) {
            if (!field_6642.method_18419(field_6660, candidate)) continue;
            double distance = field_6660.method_5858(candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        field_6644 = best;
        return best != null;
    }

    @Override
    public void method_6269() {
        field_6660.method_5980(field_6644);
        super.method_6269();
    }
}
