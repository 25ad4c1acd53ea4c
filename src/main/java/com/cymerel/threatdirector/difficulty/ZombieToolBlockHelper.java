/*
 * Sorts a held item stack into a ZombieToolRole by its item class, and checks whether a block
 * state carries the block tag paired with that role. ZombieDifficultyAbilities uses both checks to
 * decide which blocks a zombie may break.
 */
package com.cymerel.threatdirector.difficulty;

import net.minecraft.class_1743;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1821;
import net.minecraft.class_1829;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

public final class ZombieToolBlockHelper {
    private ZombieToolBlockHelper() {
    }

    /**
     * Checks run in a fixed order and the first match wins. Null or empty stacks, and any other
     * item, give NONE.
     */
    public static ZombieToolRole roleOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return ZombieToolRole.NONE;
        }
        if (stack.method_7909() instanceof class_1821) {
            return ZombieToolRole.SHOVEL;
        }
        if (stack.method_7909() instanceof class_1743) {
            return ZombieToolRole.AXE;
        }
        if (stack.method_7909() instanceof class_1829) {
            return ZombieToolRole.SWORD;
        }
        if (stack.method_7909() instanceof class_1810) {
            return ZombieToolRole.PICKAXE;
        }
        return ZombieToolRole.NONE;
    }

    /**
     * Each role maps to one block tag. A null state or a NONE role returns false without reading
     * any tags.
     */
    public static boolean isPreferredBlock(class_1799 stack, class_2680 state) {
        if (state == null) {
            return false;
        }
        return switch (roleOf(stack)) {
            case SHOVEL -> state.method_26164(class_3481.field_33716);
            case AXE -> state.method_26164(class_3481.field_33713);
            case SWORD -> state.method_26164(class_3481.field_44469);
            case PICKAXE -> state.method_26164(class_3481.field_33715);
            case NONE -> false;
        };
    }
}
