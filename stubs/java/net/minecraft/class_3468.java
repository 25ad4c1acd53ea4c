// Stand-in for Minecraft's Stats.
package net.minecraft;

public final class class_3468 {
    public static final class_3448<class_2960> field_15419 = new class_3448<>();
    public static final class_2960 field_15417 = new class_2960("minecraft", "play_time");
    public static final class_2960 field_15421 = new class_2960("minecraft", "deaths");

    private class_3468() {}
}
