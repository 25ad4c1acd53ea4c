// Stand-in for Minecraft's EquipmentSlot.
package net.minecraft;

public enum class_1304 {
    field_6173(false, "mainhand"),
    field_6171(false, "offhand"),
    field_6166(true, "feet"),
    field_6172(true, "legs"),
    field_6174(true, "chest"),
    field_6169(true, "head");

    private final boolean armor;
    private final String name;

    class_1304(boolean armor, String name) {
        this.armor = armor;
        this.name = name;
    }

    public String method_5923() { return name; }

    public boolean isArmor() { return armor; }
}
