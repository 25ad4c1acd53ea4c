// Stand-in for Minecraft's InGameHud: draws the vanilla status, mount and experience bars, then the mods' HUD callbacks.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private final class_310 client;

    public class_329(class_310 client) { this.client = client; }

    public void method_1753(class_332 context, float tickDelta) {
        if (client.field_1724 == null || client.field_1690.field_1842) return;
        int width = client.method_22683().method_4486();
        // Only the bars are drawn here; Minecraft also draws the hotbar, crosshair and chat.
        method_1760(context);
        method_1741(context);
        // Riding a jumping mount, its jump bar takes the experience bar's place.
        if (client.field_1724.vehicle instanceof class_1316 mount) method_1752(mount, context, width / 2 - 91);
        else method_1754(context, width / 2 - 91);
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickDelta);
    }

    protected void method_1760(class_332 context) {
        int height = client.method_22683().method_4502();
        int left = client.method_22683().method_4486() / 2 - 91;
        context.method_25294(left, height - 39, left + 81, height - 30, 0xFFCC2222);
        // A living mount's health takes the food bar's place.
        if (!(client.field_1724.vehicle instanceof class_1309)) context.method_25294(left + 101, height - 39, left + 182, height - 30, 0xFF8B5A2B);
    }

    protected void method_1741(class_332 context) {
        if (!(client.field_1724.vehicle instanceof class_1309)) return;
        int height = client.method_22683().method_4502();
        int left = client.method_22683().method_4486() / 2 - 91;
        context.method_25294(left + 101, height - 39, left + 182, height - 30, 0xFFE8A0A0);
    }

    protected void method_1754(class_332 context, int x) {
        int height = client.method_22683().method_4502();
        context.method_25294(x, height - 29, x + 182, height - 24, 0xFF80FF20);
    }

    protected void method_1752(class_1316 mount, class_332 context, int x) {
        int height = client.method_22683().method_4502();
        context.method_25294(x, height - 29, x + 182, height - 24, 0xFF5A8FD8);
    }
}
