/*
 * Extends class_1642 with server-side difficulty behaviour driven by the world's zombie rules and
 * ThreatScaling. At the start of tickMovement it updates the off-hand shield pose and keeps or
 * starts sticky aggro, and at the end it tries a cooldown-gated obstruction break. damage is
 * intercepted twice. At its start, a held field_8255 may block a player's hit or be disabled by an
 * axe, and at its end an applied hit escalates against a high-threat player and may call
 * reinforcements. Three per-zombie fields use world time as their shared clock.
 */
package com.cymerel.threatdirector.mixin;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.difficulty.DifficultyAbilityPolicy;
import com.cymerel.threatdirector.difficulty.MinecraftDifficultyProfiles;
import com.cymerel.threatdirector.difficulty.ZombieDifficultyAbilities;
import com.cymerel.threatdirector.difficulty.ZombieShieldPolicy;
import com.cymerel.threatdirector.server.ThreatScaling;

import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1642;
import net.minecraft.class_1743;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_8103;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1642.class)
public abstract class ZombieDifficultyMixin {
    /**
     * Earliest world tick for the next reinforcement call, starting at 0, so the first applied hit
     * can always try.
     */
    @Unique
    private long threatdirector$nextReinforcementTick;

    /**
     * Earliest world tick for the next obstruction-break attempt.
     */
    @Unique
    private long threatdirector$nextBlockBreakTick;

    /**
     * World tick until which the shield stays disabled after an axe hit, read by both the block
     * check and the pose update.
     */
    @Unique
    private long threatdirector$shieldDisabledUntilTick;

    @Inject(method = "tickMovement", at = @At("HEAD"))
    private void threatdirector$maintainStickyAggro(CallbackInfo callback) {
        class_1642 self = (class_1642) (Object) this;
        if (!(self.method_37908() instanceof class_3218 world)) {
            return;
        }
        // Runs before the aggro checks, so the shield pose is updated every server tick, even for
        // zombies that stop early below.
        threatdirector$updateShieldPose(self, world);
        if (ZombieDifficultyAbilities.maintainAggro(self)) {
            return;
        }
        if (self.method_5752().contains(ZombieDifficultyAbilities.AGGRO_TAG)) {
            return;
        }
        // New aggro starts only against a class_3222 target that passes method_5805 and whose
        // threat reaches the activation threshold. The horde is tried before the zombie is marked.
        if (!(self.method_5968() instanceof class_3222 player)
                || !player.method_5805()
                || ThreatScaling.playerThreat(player) < ThreatScaling.activationThreat()) {
            return;
        }
        ZombieDifficultyAbilities.tryTriggerHorde(self, player);
        ZombieDifficultyAbilities.markAggro(self, player);
    }

    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void threatdirector$blockDamageWithShield(
            class_1282 source,
            float amount,
            CallbackInfoReturnable<Boolean> callback
    ) {
        class_1642 self = (class_1642) (Object) this;
        if (!threatdirector$shieldBlockingOn() || !(self.method_37908() instanceof class_3218 world)) {
            return;
        }

        // Only a zombie holding field_8255 in the off hand can block; otherwise the hit goes on to
        // vanilla handling.
        if (!self.method_6079().method_31574(class_1802.field_8255)) {
            return;
        }

        // Damage whose attacker is not a class_3222 is never blocked.
        if (source.method_5529() instanceof class_3222 player) {
            // A direct axe hit disables the shield instead of being blocked
            boolean axeMelee = source.method_5526() == player
                    && player.method_6047().method_7909() instanceof class_1743;
            if (axeMelee) {
                // For example, at tick 500 with axeShieldDisableTicks 100, blocking and the raised
                // pose stay off until tick 600. The method returns without cancelling, so the axe
                // hit still deals damage.
                threatdirector$shieldDisabledUntilTick = world.method_8510()
                        + ThreatDirectorMod.config().modded().zombie().axeShieldDisableTicks();
                self.method_6075();
                world.method_43128(
                        null,
                        self.method_23317(),
                        self.method_23318(),
                        self.method_23321(),
                        class_3417.field_15239,
                        class_3419.field_15251,
                        1.0F,
                        0.8F + self.method_6051().method_43057() * 0.2F
                );
                return;
            }

            class_243 sourcePosition = source.method_5510();
            // Without a source position the front test cannot run, so the hit is not blocked.
            if (sourcePosition == null) {
                return;
            }

            class_243 facing = self.method_5720();
            class_243 sourceOffset = sourcePosition.method_1020(self.method_19538());
            DifficultyAbilityPolicy.ZombieRules rules = MinecraftDifficultyProfiles.forWorld(world).zombie();
            // Only field_1352 and field_1350 of the facing and offset vectors are compared, so the
            // third component does not affect the front test.
            boolean inFront = ZombieShieldPolicy.isAttackInFront(
                    facing.field_1352,
                    facing.field_1350,
                    sourceOffset.field_1352,
                    sourceOffset.field_1350
            );
            // Takes a fresh random draw for each hit, passed with shieldBlockChance and the
            // disabled, tag and front results.
            boolean block = ZombieShieldPolicy.shouldBlock(
                    true,
                    world.method_8510() < threatdirector$shieldDisabledUntilTick,
                    source.method_48789(class_8103.field_43116),
                    inFront,
                    false,
                    rules.shieldBlockChance(),
                    self.method_6051().method_43058()
            );
            if (!block) {
                return;
            }

            // A blocked hit raises the off-hand shield and targets the player, and escalation then
            // follows the same threat rule as for an applied hit.
            self.method_6019(class_1268.field_5810);
            self.method_5980(player);
            if (ThreatScaling.playerThreat(player) >= ThreatScaling.activationThreat()) {
                ZombieDifficultyAbilities.alertNearby(self, player);
                ZombieDifficultyAbilities.tryTriggerHorde(self, player);
                ZombieDifficultyAbilities.markAggro(self, player);
            }
            world.method_43128(
                    null,
                    self.method_23317(),
                    self.method_23318(),
                    self.method_23321(),
                    class_3417.field_15150,
                    class_3419.field_15251,
                    1.0F,
                    0.9F + self.method_6051().method_43057() * 0.2F
            );
            // Returning false cancels damage, and since the RETURN handler needs a true result, no
            // reinforcements follow a blocked hit.
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "initialize", at = @At("RETURN"))
    private void threatdirector$equipForDifficulty(
            class_5425 world,
            class_1266 difficulty,
            class_3730 spawnReason,
            class_1315 entityData,
            class_2487 entityNbt,
            CallbackInfoReturnable<class_1315> callback
    ) {
        // Runs after vanilla initialize has finished, so this equipment is applied on top of the
        // vanilla result.
        ZombieDifficultyAbilities.equipForDifficulty((class_1642) (Object) this);
    }

    @Inject(method = "damage", at = @At("RETURN"))
    private void threatdirector$callBoundedReinforcements(
            class_1282 source,
            float amount,
            CallbackInfoReturnable<Boolean> callback
    ) {
        class_1642 self = (class_1642) (Object) this;
        if (!callback.getReturnValue() || !(self.method_37908() instanceof class_3218 world)) {
            return;
        }
        DifficultyAbilityPolicy.ZombieRules rules = MinecraftDifficultyProfiles.forWorld(world).zombie();

        long now = world.method_8510();
        // A non-living or missing attacker becomes null, and it still reaches
        // tryCallReinforcements below, while escalation needs a player.
        class_1309 attacker = source.method_5529() instanceof class_1309 living ? living : null;
        if (attacker instanceof class_3222 player
                && ThreatScaling.playerThreat(player) >= ThreatScaling.activationThreat()) {
            ZombieDifficultyAbilities.alertNearby(self, player);
            ZombieDifficultyAbilities.tryTriggerHorde(self, player);
            ZombieDifficultyAbilities.markAggro(self, player);
        }

        // A maxReinforcements of 0 disables calls. With reinforcementCooldownTicks 200, a call at
        // tick 1000 blocks others until 1200, and because the tick is set before the call, an
        // unsuccessful call still spends the cooldown.
        if (rules.maxReinforcements() == 0 || now < threatdirector$nextReinforcementTick) {
            return;
        }

        threatdirector$nextReinforcementTick = now + rules.reinforcementCooldownTicks();
        ZombieDifficultyAbilities.tryCallReinforcements(self, attacker);
    }

    @Inject(method = "tickMovement", at = @At("TAIL"))
    private void threatdirector$breakPreferredObstruction(CallbackInfo callback) {
        class_1642 self = (class_1642) (Object) this;
        if (!(self.method_37908() instanceof class_3218 world)) {
            return;
        }
        int cooldown = MinecraftDifficultyProfiles.forWorld(world).zombie().blockBreakCooldownTicks();
        long now = world.method_8510();

        // A cooldown of 0 disables breaking; otherwise there is at most one attempt per cooldown,
        // counted from the last attempt.
        if (cooldown == 0 || now < threatdirector$nextBlockBreakTick) {
            return;
        }

        threatdirector$nextBlockBreakTick = now + cooldown;
        ZombieDifficultyAbilities.tryBreakPreferredObstruction(self);
    }

    // Shield blocking needs modded mode, zombie features and shield blocking all turned on.
    @Unique
    private static boolean threatdirector$shieldBlockingOn() {
        // All three flags are read on every call, and when any is off, damage skips blocking and
        // the pose update lowers a raised off-hand shield.
        return ThreatDirectorMod.isModdedEnabled()
                && ThreatDirectorMod.config().modded().zombie().enabled()
                && ThreatDirectorMod.config().modded().zombie().shieldBlockingEnabled();
    }

    // Raises the off-hand shield while a live target exists, lowering it while disabled by an axe or
    // while shield blocking is turned off.
    @Unique
    private void threatdirector$updateShieldPose(class_1642 zombie, class_3218 world) {
        if (!zombie.method_6079().method_31574(class_1802.field_8255)) {
            return;
        }
        if (!threatdirector$shieldBlockingOn() || world.method_8510() < threatdirector$shieldDisabledUntilTick) {
            // Lowers only when method_6115 holds and the active hand is the off hand, so use of
            // the other hand is not interrupted.
            if (zombie.method_6115() && zombie.method_6058() == class_1268.field_5810) {
                zombie.method_6075();
            }
            return;
        }
        // The method_6115 check keeps a shield that is already in use from being raised a second
        // time.
        if (zombie.method_5968() != null
                && zombie.method_5968().method_5805()
                && !zombie.method_6115()) {
            zombie.method_6019(class_1268.field_5810);
        }
    }
}
