/*
 * Bends the flight of tagged arrows fired by skeletons toward the living player the skeleton is
 * targeting, on the server, when modded features, the skeleton module and homing arrows are
 * enabled. The steering strength comes from ThreatScaling using the difficulty id, the player's
 * threat and whether a blood moon is active. Each tick before vanilla movement, only the arrow's
 * direction is turned toward the player; its speed stays the same.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.apocalypse.ApocalypseSkeletonModule;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.server.ThreatScaling;

import net.minecraft.class_1297;
import net.minecraft.class_1547;
import net.minecraft.class_1665;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1665.class)
public abstract class HomingArrowMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void threatdirector$steerTowardTarget(CallbackInfo callbackInfo) {
        class_1665 arrow = (class_1665) (Object) this;
        // Only arrows carrying ENHANCED_ARROW_TAG are steered; any other arrow flies as vanilla.
        if (arrow.method_37908().field_9236
            || !ThreatDirectorMod.isModdedEnabled()
            || !ThreatDirectorMod.config().modded().skeleton().enabled()
            || !ThreatDirectorMod.config().modded().skeleton().homingArrows()
            || !arrow.method_5752().contains(ApocalypseSkeletonModule.ENHANCED_ARROW_TAG)) {
            return;
        }
        class_1297 owner = arrow.method_24921();
        if (!(owner instanceof class_1547 skeleton)
            || !(skeleton.method_5968() instanceof class_3222 player)
            || !player.method_5805()) {
            return;
        }

        int difficultyId = arrow.method_37908().method_8407().method_5461();
        double strength = ThreatScaling.homingStrength(
            difficultyId,
            ThreatScaling.playerThreat(player),
            BloodMoonModule.isActive(arrow.method_37908())
        );
        // A strength of zero or less turns steering off for this tick.
        if (strength <= 0.0) return;

        class_243 current = arrow.method_18798();
        double speed = current.method_1033();
        // A nearly still arrow, or one already at the aim point, is skipped so that no near-zero
        // vector is normalized.
        if (speed < 0.00001) return;

        // Aim at three quarters of the player's eye height.
        class_243 desired =
            player.method_19538().method_1031(0.0, player.method_5751() * 0.75, 0.0).method_1020(arrow.method_19538());
        if (desired.method_1027() < 0.00001) return;

        // The current direction is blended toward the desired one by at most 0.45 per tick, then
        // rescaled to the original speed. For example, a strength of 0.8 is capped at 0.45, so
        // each tick the arrow turns about halfway toward the player without speeding up.
        class_243 steered = current.method_1029()
            .method_35590(desired.method_1029(), Math.min(0.45, strength))
            .method_1029()
            .method_1021(speed);
        arrow.method_18799(steered);
        arrow.field_6037 = true;
    }
}
