// Stand-in for Minecraft's DamageTypeTags.
package net.minecraft;

public final class class_8103 {
    public static final class_6862<class_1282> field_43116 = class_6862.of("bypasses_shield");

    private class_8103() {}
}
