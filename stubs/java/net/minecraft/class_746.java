// Stand-in for Minecraft's ClientPlayerEntity: the local client's view of its player.
package net.minecraft;

public class class_746 {
    /** The entity this player rides, or null; the stand-in host copies it from the server's player each tick. */
    public class_1297 vehicle;
}
