/*
 * Adds three behaviours to class_1309 that take effect only for specific subclasses. After a
 * class_1588 takes damage, it asks EndermanDifficultyAbilities to alert nearby allies about the
 * attacker. After a class_1628 dies, it hands off to SpiderDifficultyAbilities to spawn
 * hatchlings. For a class_1560 in the crouching pose, it can replace the returned dimensions. Each
 * injector filters on the runtime type of this, since the mixin applies to every class_1309.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.difficulty.EndermanDifficultyAbilities;
import com.cymerel.threatdirector.difficulty.MinecraftDifficultyProfiles;
import com.cymerel.threatdirector.difficulty.SpiderDifficultyAbilities;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1560;
import net.minecraft.class_1588;
import net.minecraft.class_1628;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityDifficultyMixin {
    @Inject(method = "damage", at = @At("RETURN"))
    private void threatdirector$alertEndermenWhenHostileIsHurt(
            class_1282 source,
            float amount,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // Runs only when damage returned true, so hits that the vanilla method rejected trigger no
        // alert.
        if (!callback.getReturnValue() || !((Object) this instanceof class_1588 hostile)) {
            return;
        }

        // Only a living attacker is passed on, and a null or non-living one fails the instanceof
        // test, so nothing happens.
        if (source.method_5529() instanceof class_1309 attacker) {
            EndermanDifficultyAbilities.alertNearbyAllies(hostile, attacker);
        }
    }

    @Inject(method = "onDeath", at = @At("TAIL"))
    private void threatdirector$hatchSpidersOnDeath(class_1282 source, CallbackInfo callback) {
        if ((Object) this instanceof class_1628 spider) {
            SpiderDifficultyAbilities.spawnHatchlings(spider, source);
        }
    }

    /**
     * Only the crouching pose, which the enderman's combat posture uses, is changed; other poses
     * keep their vanilla dimensions.
     */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void threatdirector$useTwoBlockEndermanDimensions(
            class_4050 pose,
            CallbackInfoReturnable<class_4048> callback
    ) {
        if (pose != class_4050.field_18081 || !((Object) this instanceof class_1560 enderman)) {
            return;
        }

        // Rebuilds the result from the vanilla field_18067 value and 1.95F, but only when the
        // world's enderman profile enables twoBlockCombatPosture.
        if (MinecraftDifficultyProfiles.forWorld(enderman.method_37908()).enderman().twoBlockCombatPosture()) {
            callback.setReturnValue(class_4048.method_18384(
                    callback.getReturnValue().field_18067,
                    1.95F
            ));
        }
    }
}
