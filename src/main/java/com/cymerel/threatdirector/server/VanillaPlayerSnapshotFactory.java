/*
 * Builds a PlayerPowerSnapshot from a server player's held items, armor enchantments, attributes,
 * active effects and inventory contents. capture picks a primary stack, derives ranged figures
 * from its item type using fixed constants, and reads enchantment levels from the armor and the
 * primary stack. It scans the inventory twice: countProjectiles counts class_1744 items, and
 * inventoryResources gathers healing, absorption, food and utility. Those totals are capped or
 * normalised before they go into the snapshot, and every member is static.
 */
package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.power.PlayerPowerSnapshot;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1744;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

public final class VanillaPlayerSnapshotFactory {
    private VanillaPlayerSnapshotFactory() {}

    public static PlayerPowerSnapshot capture(class_3222 player) {
        class_1799 primary = bestCombatStack(player);
        // A class_1764 primary gives projectile damage 9, charge 1.25 and range 32, and a
        // class_1753 primary gives 6, 1.0 and 24. Any other item gives 0 damage, 0 charge and
        // range 3.
        boolean ranged = primary.method_7909() instanceof class_1753
                || primary.method_7909() instanceof class_1764;
        int projectiles = countProjectiles(player);
        boolean loaded = primary.method_7909() instanceof class_1764 && class_1764.method_7781(primary);
        boolean infinity = class_1890.method_8225(class_1893.field_9125, primary) > 0;
        double projectileDamage = ranged ? (primary.method_7909() instanceof class_1764 ? 9.0D : 6.0D) : 0.0D;
        double chargeSeconds = primary.method_7909() instanceof class_1764 ? 1.25D : ranged ? 1.0D : 0.0D;
        double range = primary.method_7909() instanceof class_1764 ? 32.0D : ranged ? 24.0D : 3.0D;
        // Each armor piece adds four times its field_9111 level, and the sum is capped at 20 when
        // it is passed on; for example, levels 4, 4, 3 and 0 give 44, which is capped to 20.
        int protectionEpf = 0;
        for (class_1799 armor : player.method_5661()) {
            protectionEpf += class_1890.method_8225(class_1893.field_9111, armor) * 4;
        }
        int sharpness = class_1890.method_8225(class_1893.field_9118, primary);
        int smite = class_1890.method_8225(class_1893.field_9123, primary);
        int bane = class_1890.method_8225(class_1893.field_9112, primary);
        // Sharpness level n is worth 0.5n + 0.5, or 0 when absent, and smite or bane is worth 2.5
        // per level, and only the largest of the three counts. For example, sharpness 5 (3.0)
        // against smite 2 (5.0) gives 5.0.
        double enchantDamage = Math.max(sharpness == 0 ? 0.0D : 0.5D * sharpness + 0.5D,
                Math.max(2.5D * smite, 2.5D * bane));
        InventoryResources resources = inventoryResources(player);
        class_1293 regeneration = player.method_6112(class_1294.field_5924);
        // A null effect gives 0; otherwise the effect's method_5584 value is divided by 20 to give
        // seconds.
        double regenerationSeconds = regeneration == null
                ? 0.0D : regeneration.method_5584() / 20.0D;
        // Arguments are positional and must stay in PlayerPowerSnapshot's component order. The
        // inventory absorption reserve is added on top of the player's method_6067 value.
        return new PlayerPowerSnapshot(
                player.method_6096(),
                player.method_26825(class_5134.field_23725),
                player.method_26825(class_5134.field_23721),
                player.method_26825(class_5134.field_23723),
                projectileDamage,
                chargeSeconds,
                range,
                projectiles,
                infinity,
                loaded,
                Math.min(20, protectionEpf),
                enchantDamage,
                resources.shield,
                resources.totem,
                player.method_6063(),
                resources.portableHealing,
                regenerationSeconds,
                player.method_6067() + resources.absorptionReserve,
                resources.foodAvailability,
                player.method_26825(class_5134.field_23719),
                3.0D,
                resources.utilityPotential);
    }

    /**
     * The main hand wins if it holds a class_1753 or class_1764, then the off hand, and otherwise
     * the main hand is returned even when empty, so a ranged weapon in the off hand counts only
     * when the main hand has none.
     */
    private static class_1799 bestCombatStack(class_3222 player) {
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        if (main.method_7909() instanceof class_1753 || main.method_7909() instanceof class_1764) return main;
        if (off.method_7909() instanceof class_1753 || off.method_7909() instanceof class_1764) return off;
        return main;
    }

    private static int countProjectiles(class_3222 player) {
        int total = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7909() instanceof class_1744) total += stack.method_7947();
        }
        return total;
    }

    /**
     * Each stack counts at most 8 items toward healing, absorption and food, so for example a
     * stack of 12 field_8367 items adds 64 healing and 128 absorption before the caps apply.
     */
    private static InventoryResources inventoryResources(class_3222 player) {
        boolean shield = false;
        boolean totem = false;
        double healing = 0.0D;
        double absorption = 0.0D;
        double food = 0.0D;
        double utility = 0.0D;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7960()) continue;
            int usefulCount = Math.min(stack.method_7947(), 8);
            // A field_8255 stack sets the shield flag only while its method_7919 value is below
            // method_7936.
            shield |= stack.method_31574(class_1802.field_8255)
                    && stack.method_7919() < stack.method_7936();
            totem |= stack.method_31574(class_1802.field_8288);
            if (stack.method_31574(class_1802.field_8463)) {
                healing += 4.0D * usefulCount;
                absorption += 4.0D * usefulCount;
            } else if (stack.method_31574(class_1802.field_8367)) {
                healing += 8.0D * usefulCount;
                absorption += 16.0D * usefulCount;
            } else if (stack.method_31574(class_1802.field_8574) || stack.method_31574(class_1802.field_8436)) {
                if (class_1844.method_8063(stack) == class_1847.field_8963) {
                    healing += 4.0D * usefulCount;
                } else if (class_1844.method_8063(stack) == class_1847.field_8980) {
                    healing += 8.0D * usefulCount;
                } else if (class_1844.method_8063(stack) == class_1847.field_8986
                        || class_1844.method_8063(stack) == class_1847.field_9003
                        || class_1844.method_8063(stack) == class_1847.field_8992) {
                    healing += 6.0D * usefulCount;
                } else utility += 0.5D;
            }
            // This check is separate from the branches above, so one stack can add to both healing
            // and food.
            if (stack.method_7909().method_19263() && stack.method_7909().method_19264() != null) {
                food += stack.method_7909().method_19264().method_19230() * usefulCount;
            }
        }
        // Each active effect whose type's method_5573 is true adds one full point of utility.
        long beneficialEffects = player.method_6026().stream()
                .filter(effect -> effect.method_5579().method_5573())
                .count();
        utility += beneficialEffects;
        // Caps: healing 40, absorption 20. Food and utility are normalised to 0..1, so four
        // beneficial effects, or eight stacks of other potions, saturate utility.
        return new InventoryResources(shield, totem, Math.min(40.0D, healing),
                Math.min(20.0D, absorption), Math.min(1.0D, food / 80.0D),
                Math.min(1.0D, utility / 4.0D));
    }

    /**
     * Holds the already capped totals, which capture passes straight into the snapshot.
     */
    private record InventoryResources(boolean shield, boolean totem,
                                      double portableHealing,
                                      double absorptionReserve,
                                      double foodAvailability,
                                      double utilityPotential) {}
}
