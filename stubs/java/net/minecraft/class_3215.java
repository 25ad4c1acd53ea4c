// Stand-in for Minecraft's ServerChunkManager: every chunk is loaded.
package net.minecraft;

public class class_3215 {
    public boolean method_12123(int chunkX, int chunkZ) { return true; }
}
