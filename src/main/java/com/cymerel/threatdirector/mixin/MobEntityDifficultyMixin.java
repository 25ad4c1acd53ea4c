/*
 * Rate-limits cobweb placement by class_1628 mobs after a successful melee hit on a living target
 * in a server world. It uses a per-mob next-allowed tick and the cooldown from the world's spider
 * profile.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.difficulty.MinecraftDifficultyProfiles;
import com.cymerel.threatdirector.difficulty.SpiderDifficultyAbilities;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1628;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1308.class)
public abstract class MobEntityDifficultyMixin {
    /**
     * World tick at which the next cobweb may be placed, starting at 0, so the first qualifying
     * hit always passes.
     */
    @Unique
    private long threatdirector$nextCobwebTick;

    @Inject(method = "tryAttack", at = @At("RETURN"))
    private void threatdirector$placeSpiderCobweb(class_1297 target, CallbackInfoReturnable<Boolean> callback) {
        if (!callback.getReturnValue() || !((Object) this instanceof class_1628 spider)) {
            return;
        }
        if (!(target instanceof class_1309 victim) || !(spider.method_37908() instanceof class_3218 world)) {
            return;
        }
        int cooldown = MinecraftDifficultyProfiles.forWorld(world).spider().cobwebCooldownTicks();
        long now = world.method_8510();
        // A cooldown of 0 turns the feature off. With a cooldown of 60, a web at tick 1000 blocks
        // further tries until tick 1060.
        if (cooldown == 0 || now < threatdirector$nextCobwebTick) {
            return;
        }

        // Set before the attempt, so a placement that fails still uses up the cooldown.
        threatdirector$nextCobwebTick = now + cooldown;
        SpiderDifficultyAbilities.tryPlaceCobweb(spider, victim);
    }
}
