// Stand-in for Minecraft's TagKey: a named tag.
package net.minecraft;

/**
 * Keys are equal by id alone; the game's keys also compare registries.
 */
public record class_6862<T>(String id) {
    public static <T> class_6862<T> of(String id) { return new class_6862<>(id); }
}
