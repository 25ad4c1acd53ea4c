// Stand-in for Minecraft's BossBar: only its colours are used.
package net.minecraft;

public abstract class class_1259 {
    public enum class_1260 {
        field_5784,
        field_5785,
        field_5782,
        field_5783
    }
}
