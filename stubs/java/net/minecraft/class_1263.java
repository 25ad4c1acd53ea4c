// Stand-in for Minecraft's Inventory.
package net.minecraft;

public interface class_1263 {
}
