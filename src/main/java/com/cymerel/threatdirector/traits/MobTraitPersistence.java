/*
 * Stores a mob's traits as tags on the mob so they survive reloads. A separate marker tag stops
 * any re-roll after the first assignment.
 */
package com.cymerel.threatdirector.traits;

import java.util.Set;

import net.minecraft.class_1308;
import net.minecraft.class_3218;

public final class MobTraitPersistence {
    private MobTraitPersistence() {
    }

    public static Set<MobTrait> assignIfAbsent(class_1308 mob, class_3218 world) {
        var tags = mob.method_5752();
        var existing = TraitTagCodec.decode(tags);
        if (tags.contains(TraitTagCodec.ROLLED_TAG)) {
            return existing;
        }

        // Traits already tagged without the marker are kept as they are; only a mob with none gets
        // a fresh roll for the world's difficulty.
        var selected = existing.isEmpty() ? TraitSelectionPolicy.select(
                TraitDifficulty.fromDifficultyId(world.method_8407().method_5461()),
                seedFor(mob, world)
        ) : existing;
        for (var trait : selected) {
            mob.method_5780(TraitTagCodec.encode(trait));
        }
        mob.method_5780(TraitTagCodec.ROLLED_TAG);
        return Set.copyOf(selected);
    }

    public static Set<MobTrait> read(class_1308 mob) {
        return TraitTagCodec.decode(mob.method_5752());
    }

    private static long seedFor(class_1308 mob, class_3218 world) {
        // Mixes the world seed with both halves of the UUID, so each mob gets a repeatable roll in
        // a given world.
        return world.method_8412()
                ^ Long.rotateLeft(mob.method_5667().getMostSignificantBits(), 17)
                ^ mob.method_5667().getLeastSignificantBits();
    }
}
