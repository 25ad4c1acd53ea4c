// Stand-in for Fabric API's ServerPlayNetworking: sends play packets to a player's client through the loopback the stand-in host connects.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class ServerPlayNetworking {
    /** Null until the stand-in host connects its clients; with none, nothing can be sent. */
    private static volatile LoopbackConnection connection;

    private ServerPlayNetworking() {
    }

    /** Called by the stand-in host; null disconnects. */
    public static void connect(LoopbackConnection loopback) {
        connection = loopback;
    }

    public static boolean canSend(class_3222 player, class_2960 channel) {
        LoopbackConnection loopback = connection;
        return loopback != null && loopback.canReceive(player, channel);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        LoopbackConnection loopback = connection;
        if (loopback != null) {
            loopback.deliver(player, channel, buf);
        }
    }
}
