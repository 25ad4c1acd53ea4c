// Stand-in for Minecraft's Potions.
package net.minecraft;

/**
 * Only six potions are defined here, where Minecraft's Potions holds many more.
 */
public final class class_1847 {
    public static final class_1842 field_8984 = new class_1842("empty");
    public static final class_1842 field_8963 = new class_1842("healing");
    public static final class_1842 field_8980 = new class_1842("strong_healing");
    public static final class_1842 field_8986 = new class_1842("regeneration");
    public static final class_1842 field_9003 = new class_1842("long_regeneration");
    public static final class_1842 field_8992 = new class_1842("strong_regeneration");

    private class_1847() {}
}
