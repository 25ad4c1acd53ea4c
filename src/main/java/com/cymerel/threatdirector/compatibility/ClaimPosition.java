/*
 * Value record that identifies a position by a dimension id string and three integer coordinates,
 * so claim checks can run without holding the world. The compact constructor rejects a null or
 * blank id, and from() builds an instance from a world and a position.
 */
package com.cymerel.threatdirector.compatibility;

import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/** Immutable, platform-neutral query input for host claim/protection systems. */
public record ClaimPosition(String dimensionId, int x, int y, int z) {
    public ClaimPosition {
        Objects.requireNonNull(dimensionId, "dimensionId");
        // isBlank also rejects ids made only of whitespace, such as " ".
        if (dimensionId.isBlank()) {
            throw new IllegalArgumentException("dimensionId must not be blank");
        }
    }

    /** Captures only value-copyable coordinates, never the server-owned world object. */
    public static ClaimPosition from(class_3218 world, class_2338 position) {
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(position, "position");
        return new ClaimPosition(
                world.method_27983().method_29177().toString(),
                position.method_10263(),
                position.method_10264(),
                position.method_10260());
    }
}
