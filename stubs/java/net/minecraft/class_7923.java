// Stand-in for Minecraft's Registries: the block, item and entity type registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>();
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>();

    static {
        // The registries are filled when first read, whichever of their entries' classes has loaded yet.
        try {
            for (String name : new String[] {"net.minecraft.class_2246", "net.minecraft.class_1802", "net.minecraft.class_1299"}) {
                Class.forName(name, true, class_7923.class.getClassLoader());
            }
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private class_7923() {}
}
