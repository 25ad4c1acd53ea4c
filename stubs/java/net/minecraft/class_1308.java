// Stand-in for Minecraft's MobEntity: goals, target, navigation, look control and melee attacks.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    protected class_1408 field_6189;
    protected class_1333 field_6206;
    private final class_1413 visibilityCache;
    private class_1309 target;
    private boolean persistent;
    private boolean aiDisabled;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6189 = new class_1408(this);
        this.field_6206 = new class_1333(this);
        this.visibilityCache = new class_1413(this);
        if (world != null && !world.method_8608()) method_5959();
    }

    /** Adds the vanilla goals of this kind of mob. */
    protected void method_5959() {}

    public class_1309 method_5968() { return target; }

    public void method_5980(class_1309 target) { this.target = target; }

    public class_1408 method_5942() { return field_6189; }

    public class_1333 method_5988() { return field_6206; }

    public class_1413 method_5985() { return visibilityCache; }

    public boolean method_5947() { return persistent; }

    public boolean method_5987() { return aiDisabled; }

    public boolean method_5934() { return false; }

    /**
     * The chance is ignored in this stub; Minecraft's MobEntity stores a drop chance per slot for
     * when the mob drops its equipment.
     */
    public void method_5946(class_1304 slot, float chance) {}

    /**
     * Returns the data unchanged here; Minecraft's MobEntity also gives the mob a random
     * follow-range bonus and sometimes makes it left-handed.
     */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData, class_2487 nbt) {
        return entityData;
    }

    public boolean method_5979(class_1936 world, class_3730 spawnReason) { return true; }

    /**
     * This stub needs a World and a movement-blocking block below and ignores the reason;
     * Minecraft lets spawner spawns through and asks the block below whether it allows spawning.
     */
    public static boolean method_20636(class_1299<? extends class_1308> type, class_1936 world, class_3730 spawnReason, class_2338 pos,
            class_5819 random) {
        return world instanceof class_1937 level && level.method_8320(pos.method_10074()).blocksMovement();
    }

    /**
     * Only the attack-damage attribute is dealt here; Minecraft's MobEntity also adds enchantment
     * damage, knockback and fire.
     */
    public boolean method_6121(class_1297 target) {
        float damage = (float) method_26825(class_5134.field_23721);
        return target.method_5643(method_37908().method_48963().method_48812(this), damage);
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (aiDisabled || method_31481() || !(method_37908() instanceof class_3218)) return;
        field_6185.method_6275();
        field_6201.method_6275();
        field_6189.method_6360();
    }
}
