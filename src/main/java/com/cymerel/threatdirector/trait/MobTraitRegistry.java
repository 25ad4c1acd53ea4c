/*
 * Works out a mob type's final trait set from a fixed base table and a sorted list of providers.
 * resolve starts from the base entry and applies each provider's patch in order. A registry never
 * changes after construction; withProvider returns a new one. A provider that fails or returns
 * null does not stop the lookup and is reported as a warning string next to the traits.
 */
package com.cymerel.threatdirector.trait;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MobTraitRegistry {
    private final Map<String, Set<MobTrait>> baseTraits;
    private final List<MobTraitProvider> providers;

    public MobTraitRegistry(Map<String, ? extends Set<MobTrait>> baseTraits, List<? extends MobTraitProvider> providers) {
        var copied = new HashMap<String, Set<MobTrait>>();
        baseTraits.forEach((key, value) -> copied.put(key, Set.copyOf(value)));
        this.baseTraits = Map.copyOf(copied);
        var ordered = new ArrayList<>(providers);
        // Lower priority values sort first and are applied first, so a later provider can undo an
        // earlier one. Equal priorities fall back to id order, and List.sort keeps input order for
        // exact ties.
        ordered.sort(Comparator.
                comparingInt(MobTraitProvider::priority).
                thenComparing(MobTraitProvider::id));
        this.providers = List.copyOf(ordered);
    }

    public static MobTraitRegistry vanillaDefaults() {
        return new MobTraitRegistry(Map.of(
                "minecraft:zombie", EnumSet.of(MobTrait.MELEE, MobTrait.TANKY, MobTrait.BREACH_CAPABLE),
                "minecraft:skeleton", EnumSet.of(MobTrait.RANGED),
                "minecraft:spider", EnumSet.of(MobTrait.MELEE, MobTrait.FAST, MobTrait.CLIMBING),
                "minecraft:creeper", EnumSet.of(MobTrait.EXPLOSIVE, MobTrait.STEALTHY, MobTrait.HIGH_VALUE),
                "minecraft:pillager", EnumSet.of(MobTrait.RANGED),
                "minecraft:vindicator", EnumSet.of(MobTrait.MELEE),
                "minecraft:evoker", EnumSet.of(MobTrait.RANGED, MobTrait.SPELLCASTER, MobTrait.SUPPORT, MobTrait.HIGH_VALUE),
                "minecraft:ravager", EnumSet.of(MobTrait.MELEE, MobTrait.TANKY, MobTrait.HIGH_VALUE)
        ), List.of());
    }

    /**
     * Goes back through the constructor, so the new provider is sorted into place rather than
     * appended last.
     */
    public MobTraitRegistry withProvider(MobTraitProvider provider) {
        Objects.requireNonNull(provider, "provider");
        var next = new ArrayList<>(providers);
        next.add(provider);
        return new MobTraitRegistry(baseTraits, next);
    }

    public TraitResolution resolve(String entityTypeId) {
        var traits = EnumSet.noneOf(MobTrait.class);
        // An unknown type id starts from an empty set rather than failing.
        traits.addAll(baseTraits.getOrDefault(entityTypeId, Set.of()));
        var warnings = new ArrayList<String>();
        for (var provider : providers) {
            try {
                var patch = provider.traitsFor(entityTypeId);
                if (patch == null) {
                    warnings.add("Trait provider " + provider.id() + " returned null");
                    continue;
                }
                // Removal comes before addition. For example, zombie's base {MELEE, TANKY,
                // BREACH_CAPABLE} with a patch that removes TANKY and adds FAST gives {MELEE,
                // BREACH_CAPABLE, FAST}.
                traits.removeAll(patch.remove());
                traits.addAll(patch.add());
            } catch (RuntimeException exception) {
                warnings.add("Trait provider " + provider.id() + " failed: " + exception.getClass().getSimpleName());
            }
        }
        return new TraitResolution(traits, warnings);
    }
}
