/*
 * Holds threat bar state in volatile static fields set by update and hide, so writes from one
 * thread are seen by the thread that calls render. render draws a 182 by 5 bar frame centred near
 * the bottom of the screen. It then fills a width proportional to progress in one of four colours,
 * adding a lighter top band and a darker bottom band.
 */
package com.cymerel.threatdirector.client;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class ThreatClientHud {
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;
    private static final class_2960 ICONS_TEXTURE =
            new class_2960("minecraft", "textures/gui/icons.png");
    private static volatile boolean visible;
    private static volatile float progress;
    private static volatile int colorId;

    private ThreatClientHud() {}

    public static void update(boolean nextVisible, float nextProgress, int nextColorId) {
        visible = nextVisible;
        progress = Math.max(0.0f, Math.min(1.0f, nextProgress));
        // Clamped to 0 through 3, so color() reaches its default case only for id 0.
        colorId = Math.max(0, Math.min(3, nextColorId));
    }

    public static void hide() {
        visible = false;
        progress = 0.0f;
        colorId = 0;
    }

    public static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (!visible || client.field_1724 == null || client.field_1690.field_1842 || client.field_1755 != null) {
            return;
        }
        int screenWidth  = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        int x = (screenWidth - BAR_WIDTH) / 2;
        // 29 pixels above the bottom edge of the scaled window.
        int y = screenHeight - 29;
        // Draw the bar frame from the vanilla HUD icons texture.
        context.method_25302(ICONS_TEXTURE, x, y, 0, 64, BAR_WIDTH, BAR_HEIGHT);
        // For example, progress 0.5 gives 91, so the fill spans x + 1 to x + 90 and stays inside
        // the frame's one-pixel border.
        int filledWidth = Math.round(progress * BAR_WIDTH);
        // At width 2 or less, fillX and fillEnd would meet or cross, leaving nothing to draw.
        if (filledWidth > 2) {
            int fillX = x + 1;
            int fillEnd = x + filledWidth - 1;
            int fillColor = color(colorId);
            // The full band goes first, then the lighter and darker bands overdraw its top and
            // bottom rows; reversing the order would hide them.
            context.method_25294(fillX, y + 1, fillEnd, y + 4, fillColor);
            context.method_25294(fillX, y + 1, fillEnd, y + 2, lighten(fillColor));
            context.method_25294(fillX, y + 3, fillEnd, y + 4, darken(fillColor));
        }
    }

    private static int color(int id) {
        return switch (id) {
            case 1 -> 0xFFFFD83D;
            case 2 -> 0xFFE53935;
            case 3 -> 0xFFB84CFF;
            default -> 0xFF55C94A;
        };
    }

    private static int lighten(int argb) {
        return blend(argb, 0xFFFFFFFF, 0.35f);
    }

    private static int darken(int argb) {
        return blend(argb, 0xFF000000, 0.30f);
    }

    /**
     * Alpha is forced fully opaque whatever the inputs hold.
     */
    private static int blend(int first, int second, float amount) {
        int r = blendChannel(first >> 16, second >> 16, amount);
        int g = blendChannel(first >> 8, second >> 8, amount);
        int b = blendChannel(first, second, amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int blendChannel(int first, int second, float amount) {
        // Masking with 0xFF keeps just the shifted channel byte. For example, lightening a channel
        // of 100 gives 100 * 0.65 + 255 * 0.35 = 154.25, which rounds to 154.
        return Math.round((first & 0xFF) * (1.0f - amount) + (second & 0xFF) * amount);
    }
}
