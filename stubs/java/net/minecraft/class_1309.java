// Stand-in for Minecraft's LivingEntity: health, attributes, status effects, equipment, damage and death.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private float absorption;
    private boolean dead;
    private class_1309 attacker;
    private int lastAttackedTime;
    private int lastHurtTick = -100;
    private float lastHurtAmount;
    private class_1268 activeHand;
    private final class_5819 random = class_5819.method_43053();

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        initAttributes();
        this.health = (float) method_5996(class_5134.field_23716).method_6194();
    }

    /** Sets the base attribute values of this kind of entity. */
    protected void initAttributes() {}

    protected void setBase(class_1320 attribute, double value) { method_5996(attribute).method_6192(value); }

    public class_1324 method_5996(class_1320 attribute) {
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a, a.method_6169()));
    }

    public Map<class_1320, class_1324> attributes() { return attributes; }

    public double method_26825(class_1320 attribute) { return method_5996(attribute).valueWith(equipmentModifiers(attribute)); }

    /** The modifiers that the equipped items give this attribute. */
    public List<class_1322> equipmentModifiers(class_1320 attribute) {
        List<class_1322> result = new ArrayList<>();
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = method_6118(slot);
            if (stack.method_7960()) continue;
            class_1322 modifier = stack.method_7909().modifiers(slot).get(attribute);
            if (modifier != null) result.add(modifier);
        }
        return result;
    }

    public float method_6032() { return health; }

    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); }

    public float method_6063() { return (float) method_26825(class_5134.field_23716); }

    public float method_6067() { return absorption; }

    public void method_6025(float amount) {
        if (health > 0.0F) method_6033(health + amount);
    }

    public int method_6096() { return (int) Math.floor(method_26825(class_5134.field_23724)); }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }

    public class_5819 method_6051() { return random; }

    public class_1309 method_6065() { return attacker; }

    public int method_6117() { return lastAttackedTime; }

    public Collection<class_1293> method_6026() { return effects.values(); }

    public class_1293 method_6112(class_1291 effect) { return effects.get(effect); }

    public boolean method_6059(class_1291 effect) { return effects.containsKey(effect); }

    public boolean method_6092(class_1293 effect) { return method_37222(effect, null); }

    public boolean method_37222(class_1293 effect, class_1297 source) {
        // A weaker or equal but shorter effect is dropped here; Minecraft can keep a weaker but
        // longer effect hidden behind the stronger one and first checks whether the entity can
        // have the effect.
        class_1293 current = effects.get(effect.method_5579());
        if (current != null && current.method_5578() > effect.method_5578()) return false;
        if (current != null && current.method_5578() == effect.method_5578() && current.method_5584() >= effect.method_5584()) return false;
        effects.put(effect.method_5579(), effect);
        return true;
    }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }

    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public Iterable<class_1799> method_5661() {
        return List.of(method_6118(class_1304.field_6166), method_6118(class_1304.field_6172), method_6118(class_1304.field_6174),
                method_6118(class_1304.field_6169));
    }

    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }

    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    public class_1799 method_5998(class_1268 hand) { return method_6118(hand == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173); }

    public void method_6019(class_1268 hand) { this.activeHand = hand; }

    public boolean method_6115() { return activeHand != null && !method_5998(activeHand).method_7960(); }

    public class_1268 method_6058() { return activeHand == null ? class_1268.field_5808 : activeHand; }

    public void method_6075() { this.activeHand = null; }

    /**
     * Any bow gets a new arrow in this stub; Minecraft's LivingEntity returns an empty stack and
     * leaves finding ammunition to its subclasses.
     */
    public class_1799 method_18808(class_1799 weapon) {
        return weapon.method_7909() instanceof class_1753 ? new class_1799(class_1802.field_8107) : class_1799.field_8037;
    }

    public boolean method_6057(class_1297 other) {
        return other.method_37908() == method_37908() && method_37908().canSeeBetween(method_33571(), other.method_33571());
    }

    @Override
    public class_4048 method_18377(class_4050 pose) { return super.method_18377(pose); }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_31481() || health <= 0.0F || amount <= 0.0F) return false;
        // After a hit the entity is hurt again within 10 ticks only by a stronger hit, and only by the difference.
        float dealt = amount;
        if (field_6012 - lastHurtTick < 10) {
            if (amount <= lastHurtAmount) return false;
            dealt = amount - lastHurtAmount;
        } else {
            lastHurtTick = field_6012;
        }
        lastHurtAmount = amount;
        // Armor here removes a flat 4% per point, up to 20 points; Minecraft's formula weakens
        // armor as the damage grows, counts armor toughness and lets some damage sources bypass
        // armor, and this stub has no enchantment, resistance or shield reduction.
        float reduced = dealt * (1.0F - Math.min(20.0F, method_6096()) / 25.0F);
        if (source.method_5529() instanceof class_1309 living && living != this) {
            attacker = living;
            lastAttackedTime = field_6012;
        }
        float fromAbsorption = Math.min(absorption, reduced);
        absorption -= fromAbsorption;
        health = Math.max(0.0F, health - (reduced - fromAbsorption));
        if (method_37908() instanceof class_3218 world) world.emitGameEventFrom(class_5712.ENTITY_DAMAGE, this, source.method_5529());
        if (health <= 0.0F) method_6078(source);
        return true;
    }

    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        if (method_37908() instanceof class_3218 world) {
            world.emitGameEventFrom(class_5712.ENTITY_DIE, this, source.method_5529());
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        afterDeath();
    }

    /** What follows a death: a mob is removed; a player overrides this. */
    protected void afterDeath() { method_31472(); }

    public void method_5768() {
        if (method_37908() != null) method_5643(method_37908().method_48963().method_48819(), Float.MAX_VALUE);
    }

    protected void revive() {
        dead = false;
        health = method_6063();
        effects.clear();
    }

    public void method_6091(class_243 movementInput) {}

    public void method_6007() {}

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481()) return;
        effects.values().removeIf(effect -> !effect.tickDown());
        method_6007();
        method_6091(class_243.field_1353);
    }
}
