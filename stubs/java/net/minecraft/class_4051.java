// Stand-in for Minecraft's TargetPredicate: range, visibility and a custom test for choosing targets.
package net.minecraft;

import java.util.function.Predicate;

public class class_4051 {
    private double baseMaxDistance = -1.0;
    private boolean ignoreVisibility;
    private Predicate<class_1309> predicate;

    public static class_4051 method_36625() { return new class_4051(); }

    public class_4051 method_18418(double distance) {
        this.baseMaxDistance = distance;
        return this;
    }

    public class_4051 method_36627() {
        this.ignoreVisibility = true;
        return this;
    }

    public class_4051 method_18420(Predicate<class_1309> predicate) {
        this.predicate = predicate;
        return this;
    }

    public boolean method_18419(class_1309 tester, class_1309 target) {
        if (tester == target || !target.method_5805() || target.method_7325()) return false;
        if (target instanceof class_1657 player && player.method_7337()) return false;
        if (predicate != null && !predicate.test(target)) return false;
        // The range is used exactly as given here, while the game scales it by the target's attack
        // distance factor and never lets it fall below 2 blocks.
        if (baseMaxDistance > 0 && tester.method_5858(target) > baseMaxDistance * baseMaxDistance) return false;
        return ignoreVisibility || !(tester instanceof class_1308 mob) || mob.method_5985().method_6369(target);
    }
}
