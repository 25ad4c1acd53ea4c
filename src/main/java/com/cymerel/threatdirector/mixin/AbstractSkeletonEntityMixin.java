/*
 * Replaces the attack of class_1547 mobs with a predicted shot when enhanced skeleton combat
 * applies. The injection at the head of attack either returns, letting the original body run, or
 * builds its own projectile. It aims the projectile with SkeletonCombatPolicy.solveAim, tags it,
 * may attach an effect from SkeletonCombatPolicy.arrowPayload, spawns it and cancels the rest of
 * the method. Difficulty and blood moon state are read once and passed to both policy calls.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.apocalypse.ApocalypseSkeletonModule;
import com.cymerel.threatdirector.apocalypse.SkeletonCombatPolicy;
import com.cymerel.threatdirector.bloodmoon.BloodMoonModule;
import com.cymerel.threatdirector.server.ThreatScaling;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1547;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1675;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1547.class)
public abstract class AbstractSkeletonEntityMixin {
    /**
     * Shadowed so the projectile is created by the mob's own method_6996 from the chosen
     * ammunition and pull progress.
     */
    @Shadow
    protected abstract class_1665 method_6996(class_1799 stack, float power);

    @Inject(
        method = "attack(Lnet/minecraft/entity/LivingEntity;F)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void threatdirector$attackWithPredictiveArrow(class_1309 target, float pullProgress, CallbackInfo callbackInfo) {
        class_1547 skeleton = (class_1547) (Object) this;
        class_1937 world = skeleton.method_37908();
        int difficultyId = world.method_8407().method_5461();
        boolean bloodMoon = BloodMoonModule.isActive(world);
        // Any true condition returns without cancelling, so the original attack runs unchanged.
        // These include world.field_9236, the configuration switches, an unregistered module, a
        // difficulty the policy does not treat as enhanced, and a class_3222 target whose threat
        // is below the activation threshold.
        if (world.field_9236
            || !ThreatDirectorMod.isModdedEnabled()
            || !ThreatDirectorMod.config().modded().skeleton().enabled()
            || !ThreatDirectorMod.config().modded().skeleton().predictiveAim()
            || !ApocalypseSkeletonModule.isRegistered()
            || !SkeletonCombatPolicy.isEnhancedDifficulty(difficultyId)
            || target instanceof class_3222 player && ThreatScaling.playerThreat(player) < ThreatScaling.activationThreat()) {
            return;
        }

        class_1799 ammunition = skeleton.method_18808(skeleton.method_5998(class_1675.method_18812(skeleton, class_1802.field_8102)));
        class_1665 projectile = method_6996(ammunition, pullProgress);
        class_243 targetVelocity = target.method_18798();
        // The shot starts from the skeleton's x and z but the projectile's own y. It aims at one
        // third of the way up the target through method_23323. The target's velocity is passed in
        // for prediction.
        SkeletonCombatPolicy.AimVector aim = SkeletonCombatPolicy.solveAim(
            difficultyId,
            skeleton.method_23317(),
            projectile.method_23318(),
            skeleton.method_23321(),
            target.method_23317(),
            target.method_23323(1.0D / 3.0D),
            target.method_23321(),
            targetVelocity.field_1352,
            targetVelocity.field_1351,
            targetVelocity.field_1350,
            bloodMoon
        );
        projectile.method_7485(aim.x(), aim.y(), aim.z(), aim.speed(), aim.divergence());
        projectile.method_5780(ApocalypseSkeletonModule.ENHANCED_ARROW_TAG);
        addVanillaArrowEffect(skeleton, projectile, difficultyId, target, bloodMoon);
        // Pitch is 1 / (r * 0.4 + 0.8) for the drawn float r, so r = 0.5 gives 1.0.
        skeleton.method_5783(class_3417.field_14633, 1.0F, 1.0F / (skeleton.method_6051().method_43057() * 0.4F + 0.8F));
        world.method_8649(projectile);
        // Cancelling skips the original attack body, so only the projectile spawned here is fired.
        callbackInfo.cancel();
    }

    /**
     * Does nothing for projectiles that are not class_1667, or for a class_3222 target under the
     * activation threat. Otherwise it draws two random floats for arrowPayload and attaches the
     * returned effect, duration in ticks and amplifier.
     */
    private static void addVanillaArrowEffect(
        class_1547 skeleton,
        class_1665 projectile,
        int difficultyId,
        class_1309 target,
        boolean bloodMoon
    ) {
        if (!(projectile instanceof class_1667 arrow)) {
            return;
        }
        if (target instanceof class_3222 player && ThreatScaling.playerThreat(player) < ThreatScaling.activationThreat()) {
            return;
        }
        SkeletonCombatPolicy.ArrowPayload payload = SkeletonCombatPolicy.arrowPayload(
            difficultyId,
            skeleton.method_6051().method_43057(),
            skeleton.method_6051().method_43057(),
            bloodMoon
        );
        if (!payload.appliesEffect()) {
            return;
        }
        // The switch relies on appliesEffect() being false for NONE; if NONE still reaches it, an
        // IllegalStateException is thrown.
        class_1291 effect = switch (payload.effect()) {
            case NAUSEA -> class_1294.field_5916;
            case BLINDNESS -> class_1294.field_5919;
            case SLOWNESS -> class_1294.field_5909;
            case POISON -> class_1294.field_5899;
            case NONE -> throw new IllegalStateException("NONE payload cannot apply an effect");
        };
        arrow.method_7463(new class_1293(effect, payload.durationTicks(), payload.amplifier()));
    }
}
