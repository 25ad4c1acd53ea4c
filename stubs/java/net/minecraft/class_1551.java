// Stand-in for Minecraft's DrownedEntity: a zombie of the water that throws the trident it holds.
package net.minecraft;

import java.util.EnumSet;

public class class_1551 extends class_1642 implements class_1603 {
    public class_1551(class_1299<? extends class_1551> type, class_1937 world) { super(type, world); }

    @Override
    protected void method_5959() {
        // Added before the melee goal of the same priority, so a drowned holding a trident throws it instead.
        field_6201.method_6277(2, new TridentAttackGoal(this));
        super.method_5959();
    }

    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 nbt) {
        return super.method_5943(world, difficulty, spawnReason, entityData, nbt);
    }

    @Override
    public void method_6091(class_243 movementInput) { super.method_6091(movementInput); }

    /** Throws a new trident, owned by this drowned, at the target. */
    @Override
    public void method_7105(class_1309 target, float pullProgress) {
        class_1685 trident = new class_1685(class_1299.field_6127, method_37908());
        trident.setOwner(this);
        trident.method_5814(method_23317(), method_23320() - 0.1, method_23321());
        double dx = target.method_23317() - method_23317();
        double dy = target.method_23323(0.3333333333333333) - trident.method_23318();
        double dz = target.method_23321() - method_23321();
        // Zero divergence aims dead on; the game adds spread that depends on difficulty.
        trident.method_7485(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.2, dz, 1.6F, 0.0F);
        method_37908().method_8649(trident);
    }

    /** While the drowned holds a trident: walks into 10 blocks of its target and throws every 40 ticks it sees it. */
    private static final class TridentAttackGoal extends class_1352 {
        private final class_1551 drowned;
        private int cooldown;

        TridentAttackGoal(class_1551 drowned) {
            this.drowned = drowned;
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = drowned.method_5968();
            return target != null && target.method_5805() && drowned.method_6047().method_31574(class_1802.field_8547);
        }

        @Override
        public void method_6269() { cooldown = 20; }

        @Override
        public boolean method_38846() { return true; }

        @Override
        public void method_6268() {
            class_1309 target = drowned.method_5968();
            if (target == null) return;
            boolean inReach = drowned.method_5858(target) <= 100.0 && drowned.method_5985().method_6369(target);
            if (inReach) drowned.method_5942().method_6340();
            else if (drowned.field_6012 % 10 == 0) drowned.method_5942().method_6335(target, 1.0);
            drowned.method_5988().method_6226(target, 30.0F, 30.0F);
            if (--cooldown <= 0 && inReach) {
                drowned.method_7105(target, 1.0F);
                cooldown = 40;
            }
        }
    }
}
