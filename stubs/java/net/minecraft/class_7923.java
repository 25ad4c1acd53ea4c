// Stand-in for Minecraft's Registries: the block, item and entity type registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();

    static {
        // As at the game's bootstrap, every block, item and entity type is registered before the first lookup.
        Object[] content = {class_2246.field_10124, class_1802.field_8162, class_1299.field_6097};
    }

    private class_7923() {}
}
