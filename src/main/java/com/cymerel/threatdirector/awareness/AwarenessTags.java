/*
 * Converts an AwarenessProfile to and from string tags, with one tag per sense plus an ASSIGNED
 * marker. decode ignores ASSIGNED and any unknown tags, so a set without sense tags gives an empty
 * profile. encode always adds ASSIGNED, so even an empty profile encodes to a non-empty set.
 */
package com.cymerel.threatdirector.awareness;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public final class AwarenessTags {
    public static final String ASSIGNED = "threatdirector_awareness_assigned";
    public static final String MOVEMENT = "threatdirector_awareness_movement";
    public static final String SOUND = "threatdirector_awareness_sound";
    public static final String LIGHT = "threatdirector_awareness_light";

    private AwarenessTags() {}

    public static AwarenessProfile decode(Set<String> tags) {
        EnumSet<AwarenessSense> senses = EnumSet.noneOf(AwarenessSense.class);
        if (tags.contains(MOVEMENT)) senses.add(AwarenessSense.MOVEMENT);
        if (tags.contains(SOUND)) senses.add(AwarenessSense.SOUND);
        if (tags.contains(LIGHT)) senses.add(AwarenessSense.LIGHT);
        return new AwarenessProfile(senses);
    }

    /**
     * The result is unmodifiable, and decoding it returns a profile equal to the input.
     */
    public static Set<String> encode(AwarenessProfile profile) {
        var tags = new HashSet<String>();
        tags.add(ASSIGNED);
        if (profile.has(AwarenessSense.MOVEMENT)) tags.add(MOVEMENT);
        if (profile.has(AwarenessSense.SOUND)) tags.add(SOUND);
        if (profile.has(AwarenessSense.LIGHT)) tags.add(LIGHT);
        return Set.copyOf(tags);
    }
}
