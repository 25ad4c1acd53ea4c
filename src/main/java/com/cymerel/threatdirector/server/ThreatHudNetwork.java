/*
 * Sends one HUD update to one player on a fixed channel, writing the visibility flag, then the
 * progress float, then the colour id; the receiving side must read them in that order.
 */
package com.cymerel.threatdirector.server;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** Packet contract for the modded threat HUD. */
public final class ThreatHudNetwork {
    public static final class_2960 CHANNEL = new class_2960("threatdirector", "threat_hud");

    private ThreatHudNetwork() {
    }

    public static boolean send(class_3222 player, boolean visible, float progress, int color) {
        // Returns false and sends nothing when the player cannot receive on CHANNEL, so callers
        // can tell whether the update went out.
        if (!ServerPlayNetworking.canSend(player, CHANNEL)) {
            return false;
        }
        class_2540 buffer = PacketByteBufs.create();
        buffer.writeBoolean(visible);
        buffer.writeFloat(progress);
        buffer.method_10804(color);
        ServerPlayNetworking.send(player, CHANNEL, buffer);
        return true;
    }
}
