/*
 * Silences step sounds for creepers on the server when modded features, the creeper module and
 * silentSteps are all enabled and the difficulty is field_5807. The hook sits on the base entity
 * class, so every stepping entity passes through it and anything that fails a check plays its
 * vanilla sound.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.ThreatDirectorMod;

import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1548;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntityStepSoundMixin {

    @Inject(method = "playStepSound", at = @At("HEAD"), cancellable = true)
    private void threatdirector$silenceHardCreeperSteps(
        class_2338 position, class_2680 state, CallbackInfo callbackInfo
    ) {
        class_1297 entity = (class_1297) (Object) this;
        class_1937 world = entity.method_37908();
        // Any one failing condition returns early and leaves the vanilla step sound in place.
        if (world.method_8608()
            || !ThreatDirectorMod.isModdedEnabled()
            || !ThreatDirectorMod.config().modded().creeper().enabled()
            || !ThreatDirectorMod.config().modded().creeper().silentSteps()
            || world.method_8407() != class_1267.field_5807
            || !(entity instanceof class_1548)) {
            return;
        }
        callbackInfo.cancel();
    }
}
