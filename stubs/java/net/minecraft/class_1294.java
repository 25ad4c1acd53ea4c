// Stand-in for Minecraft's StatusEffects.
package net.minecraft;

/**
 * Twelve effects, each built with only an id and a beneficial flag.
 */
public final class class_1294 {
    public static final class_1291 field_5904 = new class_1291("speed", true);
    public static final class_1291 field_5909 = new class_1291("slowness", false);
    public static final class_1291 field_5901 = new class_1291("mining_fatigue", false);
    public static final class_1291 field_5910 = new class_1291("strength", true);
    public static final class_1291 field_5913 = new class_1291("jump_boost", true);
    public static final class_1291 field_5916 = new class_1291("nausea", false);
    public static final class_1291 field_5924 = new class_1291("regeneration", true);
    public static final class_1291 field_5907 = new class_1291("resistance", true);
    public static final class_1291 field_5919 = new class_1291("blindness", false);
    public static final class_1291 field_5903 = new class_1291("hunger", false);
    public static final class_1291 field_5911 = new class_1291("weakness", false);
    public static final class_1291 field_5899 = new class_1291("poison", false);

    private class_1294() {}
}
