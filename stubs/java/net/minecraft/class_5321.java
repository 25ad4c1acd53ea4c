// Stand-in for Minecraft's RegistryKey.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 value;

    private class_5321(class_2960 value) { this.value = value; }

    /**
     * Each call makes a new key, so equal ids compare unequal, while the game interns keys to one
     * instance per id.
     */
    public static <T> class_5321<T> of(String id) { return new class_5321<>(new class_2960(id)); }

    public class_2960 method_29177() { return value; }

    @Override
    public String toString() { return "ResourceKey[" + value + "]"; }
}
