// Stand-in for Minecraft's ClientPlayerEntity: the local client's view of its player.
package net.minecraft;

import java.util.UUID;

public class class_746 {
    private final UUID uuid;
    /** The entity this player rides, or null; the stand-in host copies it from the server's player each tick. */
    public class_1297 vehicle;

    public class_746(UUID uuid) { this.uuid = uuid; }

    public UUID uuid() { return uuid; }
}
