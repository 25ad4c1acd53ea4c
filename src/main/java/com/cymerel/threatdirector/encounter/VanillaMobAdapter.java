/*
 * Turns a live mob of one of eight fixed types into a MobProfile for the encounter code, and maps
 * the same string ids back to type constants for spawning. exactTypeId is the single gate for both
 * adapt and supports, so a mob whose type is not one of the eight constants is reported as
 * unsupported rather than profiled. Traits and warnings come from the registry passed in; every
 * numeric profile field is read from the mob and kept non-negative.
 */
package com.cymerel.threatdirector.encounter;

import com.cymerel.threatdirector.trait.MobProfile;
import com.cymerel.threatdirector.trait.MobTraitRegistry;
import com.cymerel.threatdirector.trait.TraitResolution;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_5134;

public final class VanillaMobAdapter {
    public static final String ZOMBIE_ID = "minecraft:zombie";
    public static final String SKELETON_ID = "minecraft:skeleton";
    public static final String SPIDER_ID = "minecraft:spider";
    public static final String CREEPER_ID = "minecraft:creeper";
    public static final String PILLAGER_ID = "minecraft:pillager";
    public static final String VINDICATOR_ID = "minecraft:vindicator";
    public static final String EVOKER_ID = "minecraft:evoker";
    public static final String RAVAGER_ID = "minecraft:ravager";

    /**
     * Immutable and in declaration order; supportedIds hands out this same list, so callers cannot
     * change it.
     */
    private static final List<String> SUPPORTED_IDS = List.of(
        ZOMBIE_ID,
        SKELETON_ID,
        SPIDER_ID,
        CREEPER_ID,
        PILLAGER_ID,
        VINDICATOR_ID,
        EVOKER_ID,
        RAVAGER_ID
    );

    /**
     * Maps string id to type constant for entityType and spawnTypes; it must stay in step with
     * exactTypeId, which maps the other way. Map.of gives no iteration order.
     */
    private static final Map<String, class_1299<? extends class_1308>> ENTITY_TYPES = Map.of(
        ZOMBIE_ID, class_1299.field_6051,
        SKELETON_ID, class_1299.field_6137,
        SPIDER_ID, class_1299.field_6079,
        CREEPER_ID, class_1299.field_6046,
        PILLAGER_ID, class_1299.field_6105,
        VINDICATOR_ID, class_1299.field_6117,
        EVOKER_ID, class_1299.field_6090,
        RAVAGER_ID, class_1299.field_6134
    );

    private final MobTraitRegistry traitRegistry;

    public VanillaMobAdapter(MobTraitRegistry traitRegistry) {
        this.traitRegistry = Objects.requireNonNull(traitRegistry, "traitRegistry");
    }

    /**
     * An unsupported type gives an empty Optional instead of an exception, but a null mob still
     * throws.
     */
    public Optional<AdaptedMob> adapt(class_1308 mob) {
        Objects.requireNonNull(mob, "mob");
        String typeId = exactTypeId(mob.method_5864());
        if (typeId == null) {
            return Optional.empty();
        }
        TraitResolution resolution = traitRegistry.resolve(typeId);
        double maximumHealth = Math.max(0.0D, mob.method_6063());
        // Current over clamped maximum health: 10 of 20 gives 0.5, and 25 of 20 is clamped to 1.0.
        // A zero maximum would divide by zero, so it gives 0, and a NaN ratio also becomes 0
        // through clamp.
        double healthFraction = maximumHealth == 0.0D ? 0.0D : clamp(mob.method_6032() / maximumHealth, 0.0D, 1.0D);
        // The ninth value is 1.0 only for the skeleton and pillager type constants, otherwise 0.0.
        MobProfile profile = new MobProfile(
            mob.method_5667(),
            typeId,
            resolution.traits(),
            healthFraction,
            maximumHealth,
            Math.max(0, mob.method_6096()),
            attributeValue(mob, class_5134.field_23721),
            attributeValue(mob, class_5134.field_23719),
            mob.method_5864() == class_1299.field_6137 || mob.method_5864() == class_1299.field_6105 ? 1.0D : 0.0D,
            mob.method_5805() && !mob.method_31481()
        );
        return Optional.of(new AdaptedMob(profile, resolution.warnings()));
    }

    public boolean supports(class_1308 mob) {
        return mob != null && exactTypeId(mob.method_5864()) != null;
    }

    public Optional<class_1299<? extends class_1308>> entityType(String typeId) {
        return Optional.ofNullable(ENTITY_TYPES.get(typeId));
    }

    /**
     * Keeps first-seen order while dropping duplicates and ids with no type constant, and drops
     * creepers unless allowDirectorSpawnedCreepers is true. For example, zombie, creeper, zombie
     * and an unknown id, with creepers disallowed, give only the zombie type.
     */
    public List<class_1299<? extends class_1308>> spawnTypes(List<String> allowedMobIds, boolean allowDirectorSpawnedCreepers) {
        if (allowedMobIds == null || allowedMobIds.isEmpty()) {
            return List.of();
        }
        Set<String> unique = new LinkedHashSet<>(allowedMobIds);
        List<class_1299<? extends class_1308>> result = new ArrayList<>();
        for (String typeId : unique) {
            if (CREEPER_ID.equals(typeId) && !allowDirectorSpawnedCreepers) {
                continue;
            }
            class_1299<? extends class_1308> type = ENTITY_TYPES.get(typeId);
            if (type != null) {
                result.add(type);
            }
        }
        return List.copyOf(result);
    }

    public static List<String> supportedIds() {
        return SUPPORTED_IDS;
    }

    /**
     * Compares by reference, so only these exact constants match; any other type, null included,
     * returns null, which adapt and supports treat as unsupported.
     */
    public static String exactTypeId(class_1299<?> type) {
        if (type == class_1299.field_6051) return ZOMBIE_ID;
        if (type == class_1299.field_6137) return SKELETON_ID;
        if (type == class_1299.field_6079) return SPIDER_ID;
        if (type == class_1299.field_6046) return CREEPER_ID;
        if (type == class_1299.field_6105) return PILLAGER_ID;
        if (type == class_1299.field_6117) return VINDICATOR_ID;
        if (type == class_1299.field_6090) return EVOKER_ID;
        if (type == class_1299.field_6134) return RAVAGER_ID;
        return null;
    }

    /**
     * Returns 0 when the mob has no instance for the attribute or its value is NaN or infinite,
     * and floors negative values at 0.
     */
    private static double attributeValue(class_1308 mob, class_1320 attribute) {
        class_1324 instance = mob.method_5996(attribute);
        if (instance == null || !Double.isFinite(instance.method_6194())) {
            return 0.0D;
        }
        return Math.max(0.0D, instance.method_6194());
    }

    /**
     * Non-finite input falls to the minimum, so NaN never reaches the profile.
     */
    private static double clamp(double value, double minimum, double maximum) {
        if (!Double.isFinite(value)) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Rejects a null profile or warnings list. List.copyOf also rejects null warning entries and
     * stores an immutable list.
     */
    public record AdaptedMob(MobProfile profile, List<String> warnings) {
        public AdaptedMob {
            Objects.requireNonNull(profile, "profile");
            warnings = List.copyOf(Objects.requireNonNull(warnings, "warnings"));
        }
    }
}
