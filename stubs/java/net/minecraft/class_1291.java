// Stand-in for Minecraft's StatusEffect.
package net.minecraft;

/**
 * toString gives the bare id.
 */
public class class_1291 {
    private final String id;
    private final boolean beneficial;

    public class_1291(String id, boolean beneficial) {
        this.id = id;
        this.beneficial = beneficial;
    }

    public boolean method_5573() { return beneficial; }

    @Override
    public String toString() { return id; }
}
