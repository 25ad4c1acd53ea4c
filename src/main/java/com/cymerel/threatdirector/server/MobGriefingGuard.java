package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.compatibility.ClaimPosition;

import java.util.Optional;

import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Final per-mutation safety check before a mob may change a block.
 *
 * <p>Requires a loaded position inside the world border, the mob griefing game rule, an active
 * runtime for this server with modded features enabled, claim permission and, in the overworld, a
 * position outside the spawn protection radius.</p>
 */
public final class MobGriefingGuard {
  private MobGriefingGuard() {}

  public static boolean permits(class_3218 world, class_2338 position) {
    // Any null, unloaded or out-of-border position, or the mob griefing rule being off, denies.
    if (world == null
        || position == null
        || !world.method_22340(position)
        || !world.method_8621().method_11952(position)
        || !world.method_8450().method_8355(class_1928.field_19388)) return false;

    Optional<ThreatDirectorRuntime> runtimeOptional = ThreatDirectorMod.runtime();
    if (runtimeOptional.isEmpty()) return false;
    ThreatDirectorRuntime runtime = runtimeOptional.get();
    // A runtime bound to a different server is ignored so a stale runtime cannot authorise
    // changes.
    if (runtime.server() != world.method_8503() || !runtime.config().moddedEnabled()) return false;

    if (!runtime.claims().permitsDestructiveMobAction(ClaimPosition.from(world, position))) {
      return false;
    }

    // Outside the overworld, the spawn radius does not apply.
    if (world.method_27983() != class_1937.field_25179) return true;
    int radius = Math.max(0, world.method_8503().method_3841());
    if (radius == 0) return true;
    class_2338 spawn = world.method_8503().method_30002().method_43126();
    // Chebyshev distance in x and z; the position must be strictly beyond the radius, so a point
    // exactly at the radius is denied.
    int distance =
        Math.max(
            Math.abs(position.method_10263() - spawn.method_10263()),
            Math.abs(position.method_10260() - spawn.method_10260()));
    return distance > radius;
  }
}
