// Stand-in for Minecraft's JumpingMount.
package net.minecraft;

public interface class_1316 {
}
