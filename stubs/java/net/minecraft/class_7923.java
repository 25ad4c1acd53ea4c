// Stand-in for Minecraft's Registries: the block, item and entity type registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();

    static {
        // The game fills its registries at bootstrap, before the first lookup by id.
        bootstrap(class_2246.field_10124, class_1802.field_8162, class_1299.field_6051);
    }

    private class_7923() {}

    private static void bootstrap(Object... firstEntries) {}
}
