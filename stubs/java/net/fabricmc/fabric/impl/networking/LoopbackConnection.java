// Stand-in for Fabric API's server-to-client play connection: implemented by the stand-in host, which hands packets to the player's in-process client.
package net.fabricmc.fabric.impl.networking;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public interface LoopbackConnection {
    /** Whether this player's client has a receiver registered for the channel. */
    boolean canReceive(class_3222 player, class_2960 channel);

    /** Hands the packet to this player's client; does nothing if it cannot receive it. */
    void deliver(class_3222 player, class_2960 channel, class_2540 buf);
}
