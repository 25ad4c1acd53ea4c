/*
 * Keeps recent sound pulses in tick order, oldest first. The buffer holds at most 64 pulses, and
 * pulses past the age horizon are purged before each record or query. record skips a pulse that
 * repeats the last pulse's tick and type at a nearby position. latestHeard walks from newest to
 * oldest and returns the first pulse the profile can hear that is newer than afterTick.
 */
package com.cymerel.threatdirector.awareness;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;

/** Bounded, tick-ordered sound reservoir. */
final class AwarenessSoundBuffer {
    static final int CAPACITY = 64;
    /**
     * Purge horizon regardless of a pulse's own lifetime: at now 500, tick 380 is kept and tick
     * 379 is dropped.
     */
    private static final long MAX_LIFETIME_TICKS = 120L;

    private final Deque<AwarenessSoundPulse> pulses = new ArrayDeque<>(CAPACITY);

    void record(AwarenessPolicy.SoundRules rules, class_2338 position, UUID sourcePlayerId, long tick) {
        purge(tick);
        var last = pulses.peekLast();
        // Deduplication only compares against the last pulse, so a same-tick repeat recorded after
        // a different type is kept.
        if (last != null && last.tick() == tick && last.rules().type() == rules.type() && last.position().method_10262(position) <= 4.0D) return;
        while (pulses.size() >= CAPACITY) pulses.removeFirst();
        pulses.addLast(new AwarenessSoundPulse(rules, position.method_10062(), sourcePlayerId, tick));
    }

    Optional<AwarenessSoundPulse> latestHeard(AwarenessProfile profile, class_2338 listener, long afterTick, long now) {
        purge(now);
        Iterator<AwarenessSoundPulse> iterator = pulses.descendingIterator();
        while (iterator.hasNext()) {
            var pulse = iterator.next();
            // Because pulses are in tick order, once one at or before afterTick is reached, every
            // remaining pulse is older too.
            if (pulse.tick() <= afterTick) break;
            double distanceSquared = listener.method_10262(pulse.position());
            if (AwarenessPolicy.canHear(profile, pulse.rules(), distanceSquared, now - pulse.tick())) return Optional.of(pulse);
        }
        return Optional.empty();
    }

    void clear() { pulses.clear(); }

    private void purge(long now) {
        long oldestUsefulTick = now - MAX_LIFETIME_TICKS;
        while (!pulses.isEmpty() && pulses.peekFirst().tick() < oldestUsefulTick) pulses.removeFirst();
    }
}
