/*
 * Stops a server player from sleeping while a blood moon is active in their world and the
 * blood-moon preventSleeping option is on. The HEAD injector cancels trySleep with a failure
 * result before vanilla code runs. Players whose client has the mod also get a formatted status
 * message.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.bloodmoon.BloodMoonService;
import com.cymerel.threatdirector.localization.LocalizedText;
import com.cymerel.threatdirector.server.ModdedClientAccess;
import com.mojang.datafixers.util.Either;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3902;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerSleepMixin {
    @Inject(method = "trySleep", at = @At("HEAD"), cancellable = true)
    private void threatdirector$preventBloodMoonSleep(
            class_2338 position,
            CallbackInfoReturnable<Either<class_1657.class_1658, class_3902>> callback
    ) {
        class_3222 player = (class_3222) (Object) this;
        // Any failing condition leaves vanilla sleeping untouched: the world must be a class_3218,
        // the option must be on, and BloodMoonService must report an active blood moon.
        if (!(player.method_37908() instanceof class_3218 world)
                || !ThreatDirectorMod.config().modded().bloodMoon().preventSleeping()
                || !BloodMoonService.isActive(world)) {
            return;
        }

        // Only clients with the mod can resolve the localized message
        if (ModdedClientAccess.hasMod(player)) {
            player.method_7353(LocalizedText.of("message.threatdirector.blood_moon.sleep_blocked")
                    .method_27695(class_124.field_1079, class_124.field_1056), true);
        }
        // Setting the return value on a cancellable HEAD injection returns it from trySleep at
        // once, so unmodded clients are blocked too, only without the message.
        callback.setReturnValue(Either.left(class_1657.class_1658.field_7531));
    }
}
