// Stand-in for Fabric API's PacketSender: the side a received packet can answer to; nothing in the mod answers, so it has no members.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
