/*
 * Holds an immutable snapshot of one mob's identity, traits and combat stats. The constructor
 * rejects a null id or typeId and keeps an unmodifiable copy of traits, so later edits to the
 * caller's set can't leak in.
 */
package com.cymerel.threatdirector.trait;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public record MobProfile(
        UUID id,
        String typeId,
        Set<MobTrait> traits,
        double healthFraction,
        double maxHealth,
        double armor,
        double attackDamage,
        double movementSpeed,
        double rangeNorm,
        boolean alive
) {
    public MobProfile {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(typeId, "typeId");
        traits = Set.copyOf(traits);
    }

    public boolean has(MobTrait trait) {
        return traits.contains(trait);
    }
}
