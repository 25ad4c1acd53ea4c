// Stand-in for Minecraft's PotionUtil.
package net.minecraft;

public final class class_1844 {
    private class_1844() {}

    public static class_1842 method_8063(class_1799 stack) { return stack.potion() == null ? class_1847.field_8984 : stack.potion(); }
}
