/*
 * Gives endermen a lowered combat pose and an answer to targets that hold a height advantage over
 * them, controlled by the world's difficulty profile. After each movement tick on the server, the
 * pose is set while a living player target's threat reaches activation, and removed when that
 * stops. While in that pose and facing a target with a pillar advantage, a pressure counter builds
 * up and, past a threshold and cooldown, triggers a teleport onto the target. The eye-height hook
 * then lowers the eyes for that pose.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.difficulty.DifficultyAbilityPolicy;
import com.cymerel.threatdirector.difficulty.EndermanDifficultyAbilities;
import com.cymerel.threatdirector.difficulty.MinecraftDifficultyProfiles;
import com.cymerel.threatdirector.server.ThreatScaling;

import net.minecraft.class_1309;
import net.minecraft.class_1560;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1560.class)
public abstract class EndermanDifficultyMixin {
    /**
     * Rises by one per tick while under pillar pressure and falls by two per tick otherwise, never
     * below zero; for example, 30 ticks of pressure drain away in 15 ticks.
     */
    @Unique private int threatdirector$pillarPressureTicks;
    @Unique private long threatdirector$nextPillarTeleportTick;
    /**
     * Records whether this mixin set the pose, so it only reverts a pose it set itself.
     */
    @Unique private boolean threatdirector$ownsCombatPosture;

    /**
     * Gives access to the enderman's own teleportTo; the boolean result is used to decide whether
     * to try the fallback spot.
     */
    @Invoker("teleportTo")
    protected abstract boolean threatdirector$teleportTo(double x, double y, double z);

    @Inject(method = "tickMovement", at = @At("TAIL"))
    private void threatdirector$updateCombatPostureAndAntiPillar(CallbackInfo callback) {
        class_1560 self = (class_1560) (Object) this;
        if (!(self.method_37908() instanceof class_3218 world)) return;

        DifficultyAbilityPolicy.EndermanRules rules =
            MinecraftDifficultyProfiles.forWorld(world).enderman();
        class_1309 target = self.method_5968();
        boolean threatActive = target instanceof class_3222 player
            && ThreatScaling.playerThreat(player) >= ThreatScaling.activationThreat();
        boolean combatPosture =
            rules.twoBlockCombatPosture() && threatActive && target != null && target.method_5805();
        // The pose is set only when it differs, which avoids setting the same pose again on every
        // tick.
        if (combatPosture && self.method_18376() != class_4050.field_18081) {
            self.method_18380(class_4050.field_18081);
            threatdirector$ownsCombatPosture = true;
        } else if (!combatPosture && threatdirector$ownsCombatPosture) {
            // The pose is put back only if it is still field_18081, so a pose changed by other
            // code is left alone.
            if (self.method_18376() == class_4050.field_18081) self.method_18380(class_4050.field_18076);
            threatdirector$ownsCombatPosture = false;
        }

        if (!combatPosture || !EndermanDifficultyAbilities.hasPillarAdvantage(self, target)) {
            threatdirector$pillarPressureTicks = Math.max(0, threatdirector$pillarPressureTicks - 2);
            return;
        }

        threatdirector$pillarPressureTicks++;
        long now = world.method_8510();
        // Both the pressure threshold and the cooldown tick must be reached. Once they are, the
        // cooldown and pressure reset whether or not the teleport succeeds.
        if (threatdirector$pillarPressureTicks >= rules.pillarTriggerTicks()
            && now >= threatdirector$nextPillarTeleportTick) {
            threatdirector$nextPillarTeleportTick = now + rules.pillarTeleportCooldownTicks();
            threatdirector$pillarPressureTicks = 0;
            // First tries the target's exact position; if that fails, makes one try at a random
            // point 0.35 blocks away horizontally at the same height.
            if (!threatdirector$teleportTo(
                target.method_23317(), target.method_23318(), target.method_23321())) {
                double angle = self.method_6051().method_43058() * Math.PI * 2.0;
                threatdirector$teleportTo(
                    target.method_23317() + Math.cos(angle) * 0.35, target.method_23318(),
                    target.method_23321() + Math.sin(angle) * 0.35);
            }
        }
    }

    /**
     * Applies to any enderman in pose field_18081 while the rule is on, not only to ones this
     * mixin posed, and returns an eye height of 1.78.
     */
    @Inject(method = "getActiveEyeHeight", at = @At("HEAD"), cancellable = true)
    private void threatdirector$lowerEyesForCombatPosture(
        class_4050 pose, class_4048 dimensions,
        CallbackInfoReturnable<Float> callback
    ) {
        class_1560 self = (class_1560) (Object) this;
        if (pose == class_4050.field_18081
            && MinecraftDifficultyProfiles.forWorld(self.method_37908()).enderman().twoBlockCombatPosture()) {
            callback.setReturnValue(1.78F);
        }
    }
}
