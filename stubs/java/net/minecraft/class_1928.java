// Stand-in for Minecraft's GameRules: named boolean rules.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only three rules are defined, all starting true, where Minecraft's GameRules registers many
 * rules of several kinds.
 */
public class class_1928 {
    public static final class_4313<Boolean> field_19388 = new class_4313<>("mobGriefing");
    public static final class_4313<Boolean> field_19390 = new class_4313<>("doMobSpawning");
    public static final class_4313<Boolean> field_19396 = new class_4313<>("doDaylightCycle");

    private final Map<String, Boolean> values = new LinkedHashMap<>();

    public class_1928() {
        values.put(field_19388.method_20771(), true);
        values.put(field_19390.method_20771(), true);
        values.put(field_19396.method_20771(), true);
    }

    public boolean method_8355(class_4313<Boolean> key) { return values.getOrDefault(key.method_20771(), false); }

    public boolean has(String name) { return values.containsKey(name); }

    public void set(String name, boolean value) { values.put(name, value); }

    public static final class class_4313<T> {
        private final String name;

        public class_4313(String name) { this.name = name; }

        public String method_20771() { return name; }
    }
}
