// Stand-in for Minecraft's Items: the items the mod names and the ones the console gives.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = reg("air", new class_1792());
    public static final class_1792 field_8371 = reg("iron_sword", new class_1829(250, 5.0, -2.4));
    public static final class_1792 field_8802 = reg("diamond_sword", new class_1829(1561, 6.0, -2.4));
    public static final class_1792 field_8475 = reg("iron_axe", new class_1743(250, 8.0, -3.1, class_3481.field_33713));
    public static final class_1792 field_8062 = reg("stone_axe", new class_1743(131, 8.0, -3.2, class_3481.field_33713));
    public static final class_1792 field_8556 = reg("diamond_axe", new class_1743(1561, 8.0, -3.0, class_3481.field_33713));
    public static final class_1792 field_8403 = reg("iron_pickaxe", new class_1810(250, 3.0, -2.8, class_3481.field_33715));
    public static final class_1792 field_8377 = reg("diamond_pickaxe", new class_1810(1561, 4.0, -2.8, class_3481.field_33715));
    public static final class_1792 field_8699 = reg("iron_shovel", new class_1821(250, 3.5, -3.0, class_3481.field_33716));
    public static final class_1792 field_8776 = reg("stone_shovel", new class_1821(131, 2.5, -3.0, class_3481.field_33716));
    public static final class_1792 field_8255 = reg("shield", new class_1819(1, 336));
    public static final class_1792 field_8102 = reg("bow", new class_1753(1, 384));
    public static final class_1792 field_8399 = reg("crossbow", new class_1764());
    public static final class_1792 field_8107 = reg("arrow", new class_1744(64, 0));
    public static final class_1792 field_8547 = reg("trident", new class_1835(1, 250));
    public static final class_1792 field_8288 = reg("totem_of_undying", new class_1792(1, 0, null));
    public static final class_1792 field_8463 = reg("golden_apple", new class_1792(64, 0, new class_4174(4)));
    public static final class_1792 field_8367 = reg("enchanted_golden_apple", new class_1792(64, 0, new class_4174(4)));
    public static final class_1792 field_8229 = reg("bread", new class_1792(64, 0, new class_4174(5)));
    public static final class_1792 field_8176 = reg("cooked_beef", new class_1792(64, 0, new class_4174(8)));
    public static final class_1792 field_8574 = reg("potion", new class_1812(1, 0));
    public static final class_1792 field_8436 = reg("splash_potion", new class_1812(1, 0));
    public static final class_1792 field_8805 = reg("diamond_helmet", new class_1738(class_1304.field_6169, 3, 2, 363));
    public static final class_1792 field_8058 = reg("diamond_chestplate", new class_1738(class_1304.field_6174, 8, 2, 528));
    public static final class_1792 field_8348 = reg("diamond_leggings", new class_1738(class_1304.field_6172, 6, 2, 495));
    public static final class_1792 field_8285 = reg("diamond_boots", new class_1738(class_1304.field_6166, 3, 2, 429));
    public static final class_1792 field_8743 = reg("iron_helmet", new class_1738(class_1304.field_6169, 2, 0, 165));
    public static final class_1792 field_8523 = reg("iron_chestplate", new class_1738(class_1304.field_6174, 6, 0, 240));
    public static final class_1792 field_8396 = reg("iron_leggings", new class_1738(class_1304.field_6172, 5, 0, 225));
    public static final class_1792 field_8660 = reg("iron_boots", new class_1738(class_1304.field_6166, 2, 0, 195));

    private class_1802() {}

    private static class_1792 reg(String id, class_1792 item) { return class_7923.field_41178.register(id, item); }
}
