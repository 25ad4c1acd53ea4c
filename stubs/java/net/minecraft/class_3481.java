// Stand-in for Minecraft's BlockTags.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_33713 = class_6862.of("mineable/axe");
    public static final class_6862<class_2248> field_33715 = class_6862.of("mineable/pickaxe");
    public static final class_6862<class_2248> field_33716 = class_6862.of("mineable/shovel");
    public static final class_6862<class_2248> field_44469 = class_6862.of("sword_efficient");
    public static final class_6862<class_2248> field_29822 = class_6862.of("dirt");
    public static final class_6862<class_2248> field_15466 = class_6862.of("sand");
    public static final class_6862<class_2248> field_15503 = class_6862.of("leaves");
    public static final class_6862<class_2248> field_15481 = class_6862.of("wool");
    public static final class_6862<class_2248> field_15471 = class_6862.of("planks");

    private class_3481() {}
}
