// Stand-in for Minecraft's DamageSources: the damage sources the stand-in deals.
package net.minecraft;

import java.util.Set;

public class class_8109 {
    public class_1282 method_48830() { return new class_1282("generic", null, null, null, Set.of(class_8103.field_43116)); }

    public class_1282 method_48819() { return new class_1282("genericKill", null, null, null, Set.of(class_8103.field_43116)); }

    public class_1282 method_48812(class_1309 attacker) { return new class_1282("mob", attacker, attacker, null, Set.of()); }

    public class_1282 method_48802(class_1657 attacker) { return new class_1282("player", attacker, attacker, null, Set.of()); }

    public class_1282 method_48811(class_1297 arrow, class_1297 owner) { return new class_1282("arrow", arrow, owner, null, Set.of()); }

    public class_1282 method_48799(class_1297 trident, class_1297 owner) { return new class_1282("trident", trident, owner, null, Set.of()); }

    public class_1282 method_48807(class_1297 explosion, class_1297 attacker) {
        // The type here is always explosion, while the game picks player explosion when both
        // entities are given.
        return new class_1282("explosion", explosion, attacker, null, Set.of());
    }

}
