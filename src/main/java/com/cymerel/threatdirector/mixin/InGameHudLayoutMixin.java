/*
 * Moves four bar-drawing methods of class_329 (renderStatusBars, renderMountHealth,
 * renderExperienceBar and renderMountJumpBar) up the screen by a fixed offset. Each target gets a
 * HEAD injector that calls raise and a RETURN injector that calls restore, so the translation
 * covers only what that method draws. The two helpers must stay paired, because raise pushes one
 * matrix-stack entry and restore removes one. An unbalanced pair would leave the offset applied to
 * the HUD drawing that follows.
 */
package com.cymerel.threatdirector.mixin;

import net.minecraft.class_1316;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudLayoutMixin {
    /**
     * Vertical offset, negated in raise, so a bar drawn at y 200 appears at y 192.
     */
    @Unique
    private static final int THREATDIRECTOR_HUD_SHIFT = 8;

    @Inject(method = "renderStatusBars", at = @At("HEAD"))
    private void threatdirector$raiseStatusBars(class_332 context, CallbackInfo callbackInfo) {
        raise(context);
    }

    @Inject(method = "renderStatusBars", at = @At("RETURN"))
    private void threatdirector$restoreStatusBars(class_332 context, CallbackInfo callbackInfo) {
        restore(context);
    }

    @Inject(method = "renderMountHealth", at = @At("HEAD"))
    private void threatdirector$raiseMountHealth(class_332 context, CallbackInfo callbackInfo) {
        raise(context);
    }

    @Inject(method = "renderMountHealth", at = @At("RETURN"))
    private void threatdirector$restoreMountHealth(class_332 context, CallbackInfo callbackInfo) {
        restore(context);
    }

    @Inject(method = "renderExperienceBar", at = @At("HEAD"))
    private void threatdirector$raiseExperienceBar(class_332 context, int x, CallbackInfo callbackInfo) {
        raise(context);
    }

    @Inject(method = "renderExperienceBar", at = @At("RETURN"))
    private void threatdirector$restoreExperienceBar(class_332 context, int x, CallbackInfo callbackInfo) {
        restore(context);
    }

    @Inject(method = "renderMountJumpBar", at = @At("HEAD"))
    private void threatdirector$raiseJumpBar(
            class_1316 mount,
            class_332 context,
            int x,
            CallbackInfo callbackInfo
    ) {
        raise(context);
    }

    @Inject(method = "renderMountJumpBar", at = @At("RETURN"))
    private void threatdirector$restoreJumpBar(
            class_1316 mount,
            class_332 context,
            int x,
            CallbackInfo callbackInfo
    ) {
        restore(context);
    }

    // Pushes the matrix stack and lifts the following bar rendering by the HUD shift.
    @Unique
    private static void raise(class_332 context) {
        context.method_51448().method_22903();
        // The negative y translation moves drawing up the screen, and x and z stay unchanged.
        context.method_51448().method_46416(0.0F, -THREATDIRECTOR_HUD_SHIFT, 0.0F);
    }

    @Unique
    private static void restore(class_332 context) {
        // Undoes the push made by raise, which drops the translation before the rest of the HUD
        // draws.
        context.method_51448().method_22909();
    }
}
