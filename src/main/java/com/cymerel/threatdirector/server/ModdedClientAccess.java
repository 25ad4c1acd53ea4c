package com.cymerel.threatdirector.server;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * Server-side modded-client capability gate for Threat Director surfaces.
 */
public final class ModdedClientAccess {
  private ModdedClientAccess() {}

  /** Whether this player's client can receive packets on the Threat HUD channel. */
  public static boolean hasMod(class_3222 player) {
    return player != null && ServerPlayNetworking.canSend(player, ThreatHudNetwork.CHANNEL);
  }

  /**
   * Whether a command source may see Threat Director branches.
   *
   * @return {@code true} for sources without an entity; for a player source only when its client
   *     has the mod; {@code false} for any other entity source.
   */
  public static boolean canSeeCommands(class_2168 source) {
    // Sources with no entity, such as the console, always see the commands.
    if (source.method_9228() == null) return true;
    return source.method_9228() instanceof class_3222 player && hasMod(player);
  }
}
