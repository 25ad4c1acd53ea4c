// Stand-in for Minecraft's Formatting: chat colours and styles.
package net.minecraft;

public enum class_124 {
    field_1062, field_1079, field_1056
}
