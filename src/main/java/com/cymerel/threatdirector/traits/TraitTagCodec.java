/*
 * Turns each trait into a tag of TRAIT_PREFIX plus its lowercase name, and turns a set of tags
 * back into traits by testing every trait's encoded tag.
 */
package com.cymerel.threatdirector.traits;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Converts traits to namespace-qualified tags and back.
 */
public final class TraitTagCodec {
    public static final String ROLLED_TAG = "threatdirector.traits.rolled.v1";
    public static final String TRAIT_PREFIX = "threatdirector.trait.";

    private TraitTagCodec() {
    }

    public static String encode(MobTrait trait) {
        return TRAIT_PREFIX + trait.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Unknown or differently cased tags are ignored; e.g. threatdirector.trait.swift yields SWIFT.
     * The returned set is immutable.
     */
    public static Set<MobTrait> decode(Set<String> tags) {
        var traits = EnumSet.noneOf(MobTrait.class);
        for (var trait : MobTrait.values()) {
            if (tags.contains(encode(trait))) {
                traits.add(trait);
            }
        }
        return Set.copyOf(traits);
    }
}
