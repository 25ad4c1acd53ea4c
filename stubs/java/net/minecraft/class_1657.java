// Stand-in for Minecraft's PlayerEntity: inventory-backed equipment and experience.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    public int field_7520;
    public float field_7510;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
    }

    @Override
    protected void initAttributes() {
        setBase(class_5134.field_23721, 1.0);
        setBase(class_5134.field_23719, 0.1);
    }

    public GameProfile method_7334() { return profile; }

    public class_1661 method_31548() { return inventory; }

    /**
     * Always false here, while Minecraft's follows the game mode.
     */
    public boolean method_7337() { return false; }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        int index = class_1661.slotOf(slot);
        return inventory.method_5438(index < 0 ? inventory.field_7545 : index);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        int index = class_1661.slotOf(slot);
        inventory.method_5447(index < 0 ? inventory.field_7545 : index, stack);
    }

    public enum class_1658 {
        field_7531
    }
}
