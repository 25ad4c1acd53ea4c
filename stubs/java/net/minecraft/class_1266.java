// Stand-in for Minecraft's LocalDifficulty: the mod only passes it on to initialize.
package net.minecraft;

public class class_1266 {
}
