/*
 * An immutable set of senses held by one mob; the constructor copies its input, so later changes
 * to the caller's set do not leak in.
 */
package com.cymerel.threatdirector.awareness;

import java.util.EnumSet;
import java.util.Set;

/** Small immutable set of senses. */
public record AwarenessProfile(Set<AwarenessSense> senses) {
    /**
     * Empty input is handled separately because EnumSet.copyOf throws on an empty collection that
     * is not an EnumSet.
     */
    public AwarenessProfile { senses = senses.isEmpty() ? Set.of() : Set.copyOf(EnumSet.copyOf(senses)); }

    public static AwarenessProfile none() { return new AwarenessProfile(Set.of()); }
    public boolean has(AwarenessSense sense) { return senses.contains(sense); }
    public boolean isEmpty() { return senses.isEmpty(); }
}
