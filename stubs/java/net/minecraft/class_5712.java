// Stand-in for Minecraft's GameEvent: a named world event with its emitter.
package net.minecraft;

public class class_5712 {
    public static final class_5712 BLOCK_DESTROY = new class_5712("block_destroy");
    public static final class_5712 ENTITY_DAMAGE = new class_5712("entity_damage");
    public static final class_5712 ENTITY_DIE = new class_5712("entity_die");
    public static final class_5712 EXPLODE = new class_5712("explode");
    public static final class_5712 PROJECTILE_SHOOT = new class_5712("projectile_shoot");

    private final String id;

    public class_5712(String id) { this.id = id; }

    public String method_32938() { return id; }

    @Override
    public String toString() { return "GameEvent{" + id + "}"; }

    public record class_7397(class_1297 comp_713) {
    }
}
