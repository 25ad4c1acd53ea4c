// Stand-in for Minecraft's SoundEvents.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14633 = new class_3414("entity.skeleton.shoot");
    public static final class_3414 field_15150 = new class_3414("item.shield.block");
    public static final class_3414 field_15200 = new class_3414("entity.zombie.ambient");
    public static final class_3414 field_15239 = new class_3414("item.shield.break");
    public static final class_3414 field_14621 = new class_3414("entity.generic.step");

    private class_3417() {}
}
