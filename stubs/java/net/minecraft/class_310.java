// Stand-in for Minecraft's MinecraftClient: the local client with its window, options, player, HUD and task queue.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public class_746 field_1724;
    public class_437 field_1755;
    private final class_1041 window;
    private final class_329 inGameHud;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private BufferedImage lastFrame;

    public class_310(int width, int height) {
        this.window = new class_1041(width, height);
        this.inGameHud = new class_329(this);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    /**
     * Always queues, even on the thread that draws frames, where Minecraft's client runs the task
     * at once.
     */
    public synchronized void execute(Runnable task) { tasks.add(task); }

    /** One client frame: queued tasks run, then the HUD is drawn. */
    public BufferedImage frame() {
        Runnable task;
        while ((task = poll()) != null) task.run();
        BufferedImage image = new BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image);
        context.method_25294(0, 0, window.method_4486(), window.method_4502(), 0xFF6A8CBF);
        inGameHud.method_1753(context, 0.0F);
        lastFrame = image;
        return image;
    }

    private synchronized Runnable poll() { return tasks.poll(); }

    public BufferedImage lastFrame() { return lastFrame; }
}
