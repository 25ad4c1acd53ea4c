// Stand-in for Minecraft's ParticleTypes.
package net.minecraft;

public final class class_2398 {
    public static final class_2394 field_11207 = new class_2394("angry_villager");
    public static final class_2394 field_11215 = new class_2394("soul_fire_flame");

    private class_2398() {}
}
