// Stand-in for Minecraft's ToolItem: a held item with attack damage and speed, suited to some blocks.
package net.minecraft;

import java.util.Map;
import java.util.UUID;

public class class_1831 extends class_1792 {
    static final UUID ATTACK_DAMAGE_ID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    static final UUID ATTACK_SPEED_ID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    private final double attackDamage;
    private final double attackSpeed;
    private final class_6862<class_2248> mineable;

    public class_1831(int durability, double attackDamage, double attackSpeed, class_6862<class_2248> mineable) {
        super(1, durability, null);
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
        this.mineable = mineable;
    }

    @Override
    public Map<class_1320, class_1322> modifiers(class_1304 slot) {
        if (slot != class_1304.field_6173) return Map.of();
        return Map.of(class_5134.field_23721, new class_1322(ATTACK_DAMAGE_ID, "Weapon modifier", attackDamage, class_1322.class_1323.field_6328),
                class_5134.field_23723, new class_1322(ATTACK_SPEED_ID, "Weapon modifier", attackSpeed, class_1322.class_1323.field_6328));
    }

    /**
     * Only the tag is checked, while Minecraft's mining tools also refuse blocks that need a
     * higher tool tier, such as obsidian.
     */
    @Override
    public boolean suitableFor(class_2680 state) { return mineable != null && state.method_26164(mineable); }
}
