/*
 * Gives drowned night abilities driven by a per-world profile from DrownedNightAbilities. After
 * initialization the drowned is handed a night trident. After each travel call, on the server
 * only, its swim speed is refreshed from the profile, it scans for an ocean target on a fixed
 * cooldown, and it tries to dash toward that target on a cooldown set by the profile. The two
 * unique counters are kept per drowned between travel calls.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.drowned.DrownedNightAbilities;
import com.cymerel.threatdirector.drowned.DrownedNightPolicy;

import net.minecraft.class_1266;
import net.minecraft.class_1315;
import net.minecraft.class_1551;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1551.class)
public abstract class DrownedEntityMixin {
    /**
     * The dash cooldown drops by one per travel call and restarts from the profile only when
     * dashTowardTarget returns true, so a failed attempt is retried on the next call.
     */
    @Unique private int threatdirector$dashCooldown;
    @Unique private int threatdirector$targetScanCooldown;

    @Inject(method = "initialize", at = @At("RETURN"))
    private void threatdirector$equipNightTrident(
        class_5425 world, class_1266 difficulty, class_3730 spawnReason,
        class_1315 entityData, class_2487 entityNbt,
        CallbackInfoReturnable<class_1315> callback
    ) {
        DrownedNightAbilities.equipNightTrident((class_1551) (Object) this);
    }

    @Inject(method = "travel", at = @At("TAIL"))
    private void threatdirector$applyNightSwimmerBehavior(
        class_243 movementInput, CallbackInfo callback
    ) {
        class_1551 drowned = (class_1551) (Object) this;
        // Client worlds are skipped, so all of this state changes only on the server.
        if (!(drowned.method_37908() instanceof class_3218 world)) return;

        DrownedNightPolicy.Profile profile = DrownedNightAbilities.profile(world);
        // Swim speed is updated on every call so it tracks the current profile.
        DrownedNightAbilities.updateSwimSpeed(drowned, profile);

        // The post-decrement lets the first tick scan at once, then every 21 travel ticks after
        // that.
        if (threatdirector$targetScanCooldown-- <= 0) {
            threatdirector$targetScanCooldown = 20;
            DrownedNightAbilities.acquireOceanTarget(drowned, profile);
        }

        if (threatdirector$dashCooldown > 0) {
            threatdirector$dashCooldown--;
        } else if (DrownedNightAbilities.dashTowardTarget(drowned, profile)) {
            threatdirector$dashCooldown = profile.dashCooldownTicks();
        }
    }
}
