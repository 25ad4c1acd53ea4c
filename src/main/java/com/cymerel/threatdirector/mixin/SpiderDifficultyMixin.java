/*
 * Applies SpiderDifficultyAbilities spawn buffs to a class_1628 when initialize returns. It then
 * reapplies them from tick on a 100-tick cycle, with each spider's phase set by its UUID.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.difficulty.SpiderDifficultyAbilities;

import net.minecraft.class_1266;
import net.minecraft.class_1315;
import net.minecraft.class_1628;
import net.minecraft.class_2487;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1628.class)
public abstract class SpiderDifficultyMixin {
    @Inject(method = "initialize", at = @At("RETURN"))
    private void threatdirector$applyDifficultyBuffs(
            class_5425 world,
            class_1266 difficulty,
            class_3730 spawnReason,
            class_1315 entityData,
            class_2487 entityNbt,
            CallbackInfoReturnable<class_1315> callback
    ) {
        SpiderDifficultyAbilities.applySpawnBuffs((class_1628) (Object) this);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void threatdirector$refreshDifficultyBuffs(CallbackInfo callback) {
        class_1628 spider = (class_1628) (Object) this;
        // Refresh every 100 ticks, offset per spider by its UUID
        if (Math.floorMod(spider.field_6012 + spider.method_5667().hashCode(), 100) == 0) {
            SpiderDifficultyAbilities.applySpawnBuffs(spider);
        }
    }
}
