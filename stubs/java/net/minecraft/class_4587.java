// Stand-in for Minecraft's MatrixStack: a stack of 2D translations.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new float[] {0.0F, 0.0F}); }

    public void method_22903() {
        float[] top = stack.peek();
        stack.push(new float[] {top[0], top[1]});
    }

    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    /**
     * The z offset is dropped, unlike the game's stack, which keeps full 3D transforms.
     */
    public void method_46416(float x, float y, float z) {
        float[] top = stack.peek();
        top[0] += x;
        top[1] += y;
    }

    public float dx() { return stack.peek()[0]; }

    public float dy() { return stack.peek()[1]; }
}
