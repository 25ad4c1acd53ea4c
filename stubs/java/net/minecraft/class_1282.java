// Stand-in for Minecraft's DamageSource: a named cause with its attacker, direct source and tags.
package net.minecraft;

import java.util.Set;

/**
 * Tags are a fixed set given at construction, and method_48789 only checks membership; method_5510
 * falls back to the source's position.
 */
public class class_1282 {
    private final String name;
    private final class_1297 source;
    private final class_1297 attacker;
    private final class_243 position;
    private final Set<class_6862<class_1282>> tags;

    public class_1282(String name, class_1297 source, class_1297 attacker, class_243 position, Set<class_6862<class_1282>> tags) {
        this.name = name;
        this.source = source;
        this.attacker = attacker;
        this.position = position;
        this.tags = tags;
    }

    public class_1297 method_5526() { return source; }

    public class_1297 method_5529() { return attacker; }

    public class_243 method_5510() {
        if (position != null) return position;
        return source == null ? null : source.method_19538();
    }

    public boolean method_48789(class_6862<class_1282> tag) { return tags.contains(tag); }

    @Override
    public String toString() { return "DamageSource (" + name + ")"; }
}
