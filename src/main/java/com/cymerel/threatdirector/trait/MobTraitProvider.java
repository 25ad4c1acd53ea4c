/*
 * Lets outside code patch a mob type's traits; providers with lower priority numbers are applied
 * first.
 */
package com.cymerel.threatdirector.trait;

import java.util.Set;

public interface MobTraitProvider {
    String id();
    default int priority() { return 1000; }
    TraitPatch traitsFor(String entityTypeId);

    /**
     * The registry removes before it adds, so a trait named in both sets ends up present.
     */
    record TraitPatch(Set<MobTrait> add, Set<MobTrait> remove) {
        public TraitPatch {
            add = Set.copyOf(add);
            remove = Set.copyOf(remove);
        }

        public static TraitPatch empty() {
            return new TraitPatch(Set.of(), Set.of());
        }
    }
}
