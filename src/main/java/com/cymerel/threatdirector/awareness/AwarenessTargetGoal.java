/*
 * A mob goal that chooses a player target from the mob's assigned senses. method_6264 scans at
 * most once per interval: it tries movement or light first, falls back to sound, and keeps the
 * choice in selectedTarget. method_6269 then passes that player to mob.method_5980, clears memory
 * and sets 10 ticks of ownership. method_6266 counts those ticks down while mob.method_5968 still
 * returns the same player. A sound that no eligible player can be blamed for is stored in memory
 * as a position to investigate, and detections and investigations are logged as debug events.
 */
package com.cymerel.threatdirector.awareness;

import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

final class AwarenessTargetGoal extends class_1352 {
    /**
     * Each scan examines only the first 16 players in the world list, so players later in the list
     * are skipped no matter how close they are.
     */
    private static final int PLAYER_SCAN_CAP = 16;
    /**
     * Base gap between scans; with the per-entity offset the actual gap is 12 to 20 ticks.
     */
    private static final int MIN_SCAN_INTERVAL = 12;

    private final class_1308 mob;
    private final AwarenessProfile profile;
    private final AwarenessSoundBuffer sounds;
    private final AwarenessMemory memory;

    private class_3222 selectedTarget;
    private long nextScanTick;
    /**
     * The tick of the newest pulse already handled. Starting at Long.MIN_VALUE lets the first
     * query accept any pulse, and afterwards only newer pulses are seen, so one sound triggers
     * this mob once.
     */
    private long lastSoundTick = Long.MIN_VALUE;
    /**
     * Set to 10 on start; method_6266 decrements before comparing, so it returns true for at most
     * 10 calls and false on the 11th.
     */
    private int ownershipTicks;

    AwarenessTargetGoal(class_1308 mob, AwarenessProfile profile, AwarenessSoundBuffer sounds, AwarenessMemory memory) {
        this.mob = mob;
        this.profile = profile;
        this.sounds = sounds;
        this.memory = memory;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override public boolean method_6264() {
        if (!AwarenessModule.canUseAwareness(mob) || mob.method_5968() != null || !(mob.method_37908() instanceof class_3218 world)) return false;
        long now = world.method_8510();
        // An early return leaves nextScanTick unchanged, so the scan runs on the first call at or
        // after that tick.
        if (now < nextScanTick) return false;
        // Per-entity offset spreads scans of many mobs across ticks
        nextScanTick = now + MIN_SCAN_INTERVAL + Math.floorMod(mob.method_5628(), 9);
        // Sound is consulted only when sight finds no one, so a pulse is not marked handled in a
        // tick where movement or light already found a target.
        selectedTarget = targetFromMovementOrLight(world);
        if (selectedTarget == null) selectedTarget = targetFromSound(world, now);
        return selectedTarget != null;
    }

    @Override public void method_6269() {
        // Returning here leaves ownershipTicks at 0, so the next method_6266 call returns false.
        if (selectedTarget == null || !AwarenessModule.canUseAwareness(mob)) return;
        mob.method_5980(selectedTarget);
        memory.clear();
        ownershipTicks = 10;
    }

    @Override public boolean method_6266() {
        // The decrement comes first and so runs on every call, even when a later condition fails.
        return ownershipTicks-- > 0 && selectedTarget != null && selectedTarget.method_5805() && mob.method_5968() == selectedTarget && AwarenessModule.canUseAwareness(mob);
    }

    @Override public void method_6270() {
        selectedTarget = null;
        ownershipTicks = 0;
    }

    /**
     * Candidates are tried in order: the credited source player if eligible and close enough, then
     * the nearest eligible player among the first 16, and otherwise the pulse position is
     * remembered and null returned. Distances are measured to the block centre (+0.5 on each axis)
     * and compared squared, so an attribution radius of 3 accepts squared distances up to 9.
     */
    private class_3222 targetFromSound(class_3218 world, long now) {
        if (!profile.has(AwarenessSense.SOUND)) return null;
        AwarenessSoundPulse pulse = sounds.latestHeard(profile, mob.method_24515(), lastSoundTick, now).orElse(null);
        if (pulse == null) return null;
        // The pulse is marked handled before attribution, so a pulse no one is blamed for is not
        // returned again.
        lastSoundTick = pulse.tick();
        class_3222 source = playerById(world, pulse.sourcePlayerId());
        if (isEligible(source) && source.method_5649(pulse.position().method_10263() + 0.5D, pulse.position().method_10264() + 0.5D, pulse.position().method_10260() + 0.5D) <= pulse.rules().attributionRadius() * pulse.rules().attributionRadius()) {
            recordDetection(source, "sound:" + pulse.rules().type().name().toLowerCase(Locale.ROOT));
            return source;
        }
        double attributionSquared = pulse.rules().attributionRadius() * pulse.rules().attributionRadius();
        class_3222 closest = null;
        double bestDistanceSquared = Double.POSITIVE_INFINITY;
        int scanned = 0;
        for (var player : world.method_18456()) {
            if (++scanned > PLAYER_SCAN_CAP) break;
            if (!isEligible(player)) continue;
            double distance = player.method_5649(pulse.position().method_10263() + 0.5D, pulse.position().method_10264() + 0.5D, pulse.position().method_10260() + 0.5D);
            if (distance <= attributionSquared && distance < bestDistanceSquared) { closest = player; bestDistanceSquared = distance; }
        }
        if (closest != null) {
            recordDetection(closest, "sound_nearby:" + pulse.rules().type().name().toLowerCase(Locale.ROOT));
            return closest;
        }
        // The investigation lasts the pulse's lifetime capped at 80 ticks; a lifetime of 120 at
        // tick 1000 is remembered until tick 1080.
        memory.remember(pulse.position(), now + Math.min(80, pulse.rules().lifetimeTicks()));
        GameplayDebugEvents.record("awareness.investigate", Map.of("entity", mob.method_5864().toString(), "entityUuid", mob.method_5667().toString(), "sound", pulse.rules().type().name(), "position", pulse.position().method_23854()));
        return null;
    }

    /**
     * Keeps the nearest detected player. Since the distance is passed on as distanceSquared, the
     * 1024 cut skips players beyond 32 blocks, along with those not nearer than the current best,
     * before a stimulus is built.
     */
    private class_3222 targetFromMovementOrLight(class_3218 world) {
        if (!profile.has(AwarenessSense.MOVEMENT) && !profile.has(AwarenessSense.LIGHT)) return null;
        class_3222 best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        int scanned = 0;
        for (class_3222 player : world.method_18456()) {
            if (++scanned > PLAYER_SCAN_CAP) break;
            if (!isEligible(player)) continue;
            double distance = mob.method_5858(player);
            if (distance > 1024.0D || distance >= bestDistance) continue;
            class_243 velocity = player.method_18798();
            double speedSquared = velocity.field_1352 * velocity.field_1352 + velocity.field_1351 * velocity.field_1351 + velocity.field_1350 * velocity.field_1350;
            class_2338 pos = player.method_24515();
            // A player for whom method_5809 is true counts as light level 15; any other player
            // gets the method_8314 reading at their position.
            int blockLight = player.method_5809() ? 15 : world.method_8314(class_1944.field_9282, pos);
            var stimulus = new AwarenessPolicy.PlayerStimulus(distance, speedSquared, player.method_5624(), player.method_5715(), blockLight, mob.method_6057(player));
            if (AwarenessPolicy.detectsMovement(profile, stimulus) || AwarenessPolicy.detectsLight(profile, stimulus)) { best = player; bestDistance = distance; }
        }
        // Logged once per successful scan for the final choice, not for each candidate that was
        // replaced.
        if (best != null) recordDetection(best, "movement_or_light");
        return best;
    }

    private void recordDetection(class_3222 player, String stimulus) {
        GameplayDebugEvents.record("awareness.detected", Map.of("entity", mob.method_5864().toString(), "entityUuid", mob.method_5667().toString(), "player", player.method_5667().toString(), "stimulus", stimulus));
    }

    /**
     * Searches the whole player list with no cap of 16, so the credited source is found wherever
     * it sits in the list.
     */
    private static class_3222 playerById(class_3218 world, UUID playerId) {
        if (playerId == null) return null;
        for (var player : world.method_18456()) if (player.method_5667().equals(playerId)) return player;
        return null;
    }

    private static boolean isEligible(class_3222 player) {
        // Excludes dead players, spectators and players in creative mode.
        return player != null && player.method_5805() && !player.method_7325() && !player.method_7337();
    }
}
