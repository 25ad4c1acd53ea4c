/*
 * Forwards every emitGameEvent call on a class_3218 to AwarenessModule.onGameEvent with the world,
 * event, position and emitter, before vanilla processing starts. The injector never cancels, so
 * vanilla handling runs afterwards.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.awareness.AwarenessModule;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5712;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class ServerWorldGameEventMixin {
    @Inject(method = "emitGameEvent", at = @At("HEAD"))
    private void threatdirector$captureAwarenessSound(
            class_5712 event,
            class_243 position,
            class_5712.class_7397 emitter,
            CallbackInfo callbackInfo
    ) {
        AwarenessModule.onGameEvent((class_3218) (Object) this, event, position, emitter);
    }
}
