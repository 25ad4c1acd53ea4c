// Stand-in for Minecraft's DrawContext: fills and textures painted into an image, moved by its matrix stack.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_332 {
    private final BufferedImage image;
    private final class_4587 matrices = new class_4587();

    public class_332(BufferedImage image) { this.image = image; }

    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        // Only the translation, rounded to whole pixels, is used, while Minecraft's fill applies
        // the whole matrix, so scaling and rotation also move the rectangle.
        int dx = Math.round(matrices.dx()), dy = Math.round(matrices.dy());
        int alpha = color >>> 24;
        for (int y = Math.min(y1, y2) + dy; y < Math.max(y1, y2) + dy; y++) {
            for (int x = Math.min(x1, x2) + dx; x < Math.max(x1, x2) + dx; x++) {
                if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) continue;
                image.setRGB(x, y, alpha == 0xFF ? color : blend(image.getRGB(x, y), color, alpha));
            }
        }
    }

    private static int blend(int under, int over, int alpha) {
        int r = (((over >> 16) & 0xFF) * alpha + ((under >> 16) & 0xFF) * (255 - alpha)) / 255;
        int g = (((over >> 8) & 0xFF) * alpha + ((under >> 8) & 0xFF) * (255 - alpha)) / 255;
        int b = ((over & 0xFF) * alpha + (under & 0xFF) * (255 - alpha)) / 255;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** The stand-in has no textures: each is drawn as a plain grey rectangle. */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        method_25294(x, y, x + width, y + height, 0xFF8B8B8B);
    }
}
