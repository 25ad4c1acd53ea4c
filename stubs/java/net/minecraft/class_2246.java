// Stand-in for Minecraft's Blocks: the blocks the mod names and the ones the console places.
package net.minecraft;

import java.util.Set;

/**
 * Only a small set of Minecraft's blocks exists here.
 */
public final class class_2246 {
    private static final Set<class_6862<class_2248>> NONE = Set.of();
    private static final Set<class_6862<class_2248>> PICKAXE = Set.of(class_3481.field_33715);
    private static final Set<class_6862<class_2248>> SHOVEL = Set.of(class_3481.field_33716);
    private static final Set<class_6862<class_2248>> AXE = Set.of(class_3481.field_33713);

    public static final class_2248 field_10124 = reg("air", 0.0F, false, 0, null, NONE, true);
    public static final class_2248 field_10340 = reg("stone", 1.5F, true, 0, null, PICKAXE, false);
    public static final class_2248 field_10566 = reg("dirt", 0.5F, true, 0, null, Set.of(class_3481.field_33716, class_3481.field_29822), false);
    public static final class_2248 field_10219 = reg("grass_block", 0.6F, true, 0, null, Set.of(class_3481.field_33716, class_3481.field_29822), false);
    public static final class_2248 field_10445 = reg("cobblestone", 2.0F, true, 0, null, PICKAXE, false);
    public static final class_2248 field_10161 = reg("oak_planks", 2.0F, true, 0, null, Set.of(class_3481.field_33713, class_3481.field_15471), false);
    public static final class_2248 field_10102 = reg("sand", 0.5F, true, 0, null, Set.of(class_3481.field_33716, class_3481.field_15466), false);
    public static final class_2248 field_10255 = reg("gravel", 0.6F, true, 0, null, SHOVEL, false);
    public static final class_2248 field_10033 = reg("glass", 0.3F, true, 0, null, NONE, false);
    public static final class_2248 field_10285 = reg("glass_pane", 0.3F, true, 0, null, NONE, false);
    public static final class_2248 field_10503 = reg("oak_leaves", 0.2F, true, 0, null, Set.of(class_3481.field_15503, class_3481.field_44469), false);
    public static final class_2248 field_10446 = reg("white_wool", 0.8F, true, 0, null, Set.of(class_3481.field_15481), false);
    public static final class_2248 field_9987 = reg("bedrock", -1.0F, true, 0, null, NONE, false);
    public static final class_2248 field_10540 = reg("obsidian", 50.0F, true, 0, null, PICKAXE, false);
    public static final class_2248 field_22423 = reg("crying_obsidian", 50.0F, true, 10, null, PICKAXE, false);
    public static final class_2248 field_10382 = reg("water", 100.0F, false, 0, new class_3610(class_3486.field_15517), NONE, true);
    public static final class_2248 field_10164 = reg("lava", 100.0F, false, 15, new class_3610(class_3486.field_15518), NONE, true);
    public static final class_2248 field_10336 = reg("torch", 0.0F, false, 14, null, NONE, false);
    public static final class_2248 field_10171 = reg("glowstone", 0.3F, true, 15, null, NONE, false);
    /**
     * Cobweb is marked replaceable here, which Minecraft's cobweb is not.
     */
    public static final class_2248 field_10343 = reg("cobweb", 4.0F, false, 0, null, Set.of(class_3481.field_44469), true);
    public static final class_2248 field_10034 = regEntity("chest", 2.5F, AXE);
    public static final class_2248 field_10443 = regEntity("ender_chest", 22.5F, PICKAXE);
    public static final class_2248 field_10260 = regEntity("spawner", 5.0F, PICKAXE);
    /**
     * The end portal gets no block entity here, though Minecraft's end portal holds one.
     */
    public static final class_2248 field_10027 = reg("end_portal", -1.0F, false, 15, null, NONE, false);
    public static final class_2248 field_10398 = reg("end_portal_frame", -1.0F, true, 1, null, NONE, false);
    public static final class_2248 field_10316 = reg("nether_portal", -1.0F, false, 11, null, NONE, false);
    public static final class_2248 field_10418 = ore("coal_ore", 3.0F);
    public static final class_2248 field_29219 = ore("deepslate_coal_ore", 4.5F);
    public static final class_2248 field_10212 = ore("iron_ore", 3.0F);
    public static final class_2248 field_29027 = ore("deepslate_iron_ore", 4.5F);
    public static final class_2248 field_27120 = ore("copper_ore", 3.0F);
    public static final class_2248 field_29221 = ore("deepslate_copper_ore", 4.5F);
    public static final class_2248 field_10571 = ore("gold_ore", 3.0F);
    public static final class_2248 field_29026 = ore("deepslate_gold_ore", 4.5F);
    public static final class_2248 field_10080 = ore("redstone_ore", 3.0F);
    public static final class_2248 field_29030 = ore("deepslate_redstone_ore", 4.5F);
    public static final class_2248 field_10013 = ore("emerald_ore", 3.0F);
    public static final class_2248 field_29220 = ore("deepslate_emerald_ore", 4.5F);
    public static final class_2248 field_10090 = ore("lapis_ore", 3.0F);
    public static final class_2248 field_29028 = ore("deepslate_lapis_ore", 4.5F);
    public static final class_2248 field_10442 = ore("diamond_ore", 3.0F);
    public static final class_2248 field_29029 = ore("deepslate_diamond_ore", 4.5F);
    public static final class_2248 field_23077 = ore("nether_gold_ore", 3.0F);
    public static final class_2248 field_10213 = ore("nether_quartz_ore", 3.0F);
    public static final class_2248 field_22109 = ore("ancient_debris", 30.0F);

    private class_2246() {}

    /**
     * No block is marked as needing the right tool to drop, as Minecraft marks stone, obsidian and
     * ores.
     */
    private static class_2248 reg(String id, float hardness, boolean collides, int light, class_3610 fluid, Set<class_6862<class_2248>> tags,
            boolean replaceable) {
        return class_7923.field_41175.register(id,
                new class_2248(hardness, collides, light, fluid == null ? class_3610.EMPTY : fluid, false, replaceable, tags));
    }

    private static class_2248 regEntity(String id, float hardness, Set<class_6862<class_2248>> tags) {
        return class_7923.field_41175.register(id, new class_2248(hardness, true, 0, class_3610.EMPTY, true, false, tags));
    }

    /**
     * Ores carry only the pickaxe tag and lack Minecraft's tags for the tool tier they need, such
     * as iron for diamond ore.
     */
    private static class_2248 ore(String id, float hardness) { return reg(id, hardness, true, 0, null, PICKAXE, false); }
}
