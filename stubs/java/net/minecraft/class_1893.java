// Stand-in for Minecraft's Enchantments.
package net.minecraft;

/**
 * Only six enchantments are defined here, where Minecraft's Enchantments holds many more.
 */
public final class class_1893 {
    public static final class_1887 field_9111 = new class_1887("protection");
    public static final class_1887 field_9118 = new class_1887("sharpness");
    public static final class_1887 field_9123 = new class_1887("smite");
    public static final class_1887 field_9112 = new class_1887("bane_of_arthropods");
    public static final class_1887 field_9125 = new class_1887("infinity");
    public static final class_1887 field_9104 = new class_1887("riptide");

    private class_1893() {}
}
