// Stand-in for Minecraft's CrossbowItem.
package net.minecraft;

public class class_1764 extends class_1792 {
    public class_1764() { super(1, 465, null); }

    /**
     * Always false here; Minecraft reads the stack's charged state.
     */
    public static boolean method_7781(class_1799 stack) { return stack.charged(); }
}
