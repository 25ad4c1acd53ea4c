// Stand-in for Minecraft's World: a flat world (solid below y = 64), placed blocks, entities and the time of day.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = class_5321.of("minecraft:overworld");
    public static final class_5321<class_1937> field_25180 = class_5321.of("minecraft:the_nether");
    public static final class_5321<class_1937> field_25181 = class_5321.of("minecraft:the_end");
    public static final int GROUND_Y = 64;

    public final class_5819 field_9229;
    public final boolean field_9236;
    private final class_5321<class_1937> registryKey;
    private final MinecraftServer server;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final class_2784 border = new class_2784();
    private final class_8109 damageSources = new class_8109();
    private long time;
    private long timeOfDay;

    protected class_1937(MinecraftServer server, class_5321<class_1937> registryKey, long seed) {
        this.server = server;
        this.registryKey = registryKey;
        this.field_9229 = class_5819.method_43049(seed);
        this.field_9236 = false;
    }

    public class_5321<class_1937> method_27983() { return registryKey; }

    public MinecraftServer method_8503() { return server; }

    public boolean method_8608() { return field_9236; }

    public class_5819 method_8409() { return field_9229; }

    public class_1928 method_8450() { return server.method_3767(); }

    public class_1267 method_8407() { return server.method_3722(); }

    /**
     * The position is ignored, while Minecraft's local difficulty depends on world time and the
     * chunk.
     */
    public class_1266 method_8404(class_2338 pos) { return new class_1266(); }

    public class_8109 method_48963() { return damageSources; }

    public long method_8510() { return time; }

    public long method_8532() { return timeOfDay; }

    public void method_29199(long timeOfDay) { this.timeOfDay = timeOfDay; }

    /**
     * Night is a fixed clock window, ticks 13000 to 22999 of each 24000, so a time of 37000 gives
     * 13000 and counts as night.
     */
    public boolean method_23886() {
        long t = Math.floorMod(timeOfDay, 24000L);
        return t >= 13000L && t < 23000L;
    }

    public class_2338 method_43126() { return new class_2338(0, GROUND_Y, 0); }

    /**
     * The same bounds serve every dimension key, while Minecraft's Nether and End are shorter.
     */
    public int method_31600() { return 320; }

    public int method_31607() { return -64; }

    public int method_8615() { return 63; }

    public class_2784 method_8621() { return border; }

    public boolean method_22340(class_2338 pos) { return border.method_11952(pos); }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 placed = blocks.get(pos);
        if (placed != null) return placed;
        int y = pos.method_10264();
        if (y < method_31607() || y >= GROUND_Y) return class_2246.field_10124.method_9564();
        if (y == method_31607()) return class_2246.field_9987.method_9564();
        return y == GROUND_Y - 1 ? class_2246.field_10219.method_9564() : y >= GROUND_Y - 4 ? class_2246.field_10566.method_9564()
                : class_2246.field_10340.method_9564();
    }

    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    public boolean isWater(class_2338 pos) { return method_8316(pos).method_15767(class_3486.field_15517); }

    /**
     * Flags are ignored and true always comes back, even when nothing changes, unlike Minecraft.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        pos = pos.method_10062();
        blocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.method_26204() == class_2246.field_10034) blockEntities.put(pos, new class_2595());
        else if (state.method_26204().hasBlockEntity()) blockEntities.put(pos, new class_2586());
        return true;
    }

    /**
     * Nothing drops whatever drop says, and a block holding fluid is refused, unlike Minecraft.
     */
    public boolean method_30093(class_2338 pos, boolean drop, class_1297 breaker, int maxUpdateDepth) {
        class_2680 state = method_8320(pos);
        if (state.method_26215() || !state.method_26227().method_15769()) return false;
        method_8652(pos, class_2246.field_10124.method_9564(), 3);
        if (this instanceof class_3218 world) world.method_32888(class_5712.BLOCK_DESTROY, class_243.method_24953(pos), new class_5712.class_7397(breaker));
        return true;
    }

    public boolean method_8311(class_2338 pos) {
        for (Map.Entry<class_2338, class_2680> entry : blocks.entrySet()) {
            class_2338 p = entry.getKey();
            if (p.method_10263() == pos.method_10263() && p.method_10260() == pos.method_10260() && p.method_10264() > pos.method_10264()
                    && entry.getValue().blocksMovement()) {
                return false;
            }
        }
        return pos.method_10264() >= GROUND_Y - 1;
    }

    /**
     * Block light is the brightest placed source minus its Manhattan distance, even through walls,
     * so a torch 3 blocks away gives 11, and sky light is 15 or 0 with no falloff.
     */
    public int method_8314(class_1944 type, class_2338 pos) {
        if (type == class_1944.field_9284) return method_8311(pos) ? 15 : 0;
        int light = 0;
        for (Map.Entry<class_2338, class_2680> entry : blocks.entrySet()) {
            int luminance = entry.getValue().method_26213();
            if (luminance <= 0) continue;
            class_2338 p = entry.getKey();
            int distance = Math.abs(p.method_10263() - pos.method_10263()) + Math.abs(p.method_10264() - pos.method_10264())
                    + Math.abs(p.method_10260() - pos.method_10260());
            light = Math.max(light, luminance - distance);
        }
        return light;
    }

    /**
     * At night 11 comes off, so open sky reads 4.
     */
    public int method_22339(class_2338 pos) {
        int sky = method_8314(class_1944.field_9284, pos) - (method_23886() ? 11 : 0);
        return Math.max(0, Math.max(sky, method_8314(class_1944.field_9282, pos)));
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        for (int y = method_31600(); y > method_31607(); y--) {
            if (method_8320(new class_2338(pos.method_10263(), y - 1, pos.method_10260())).blocksMovement()) {
                return new class_2338(pos.method_10263(), y, pos.method_10260());
            }
        }
        return new class_2338(pos.method_10263(), method_31607(), pos.method_10260());
    }

    /**
     * The shape, fluid and entity settings of the context are ignored, and any block that stops
     * movement counts as a hit.
     */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        int steps = Math.max(1, (int) Math.ceil(start.method_1022(end) * 8));
        for (int i = 0; i <= steps; i++) {
            class_243 point = start.method_35590(end, (double) i / steps);
            class_2338 pos = class_2338.method_49638(point);
            if (method_8320(pos).blocksMovement()) return new class_3965(false);
        }
        return new class_3965(true);
    }

    /** Whether nothing solid stands between the two points. */
    public boolean canSeeBetween(class_243 from, class_243 to) {
        return method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, null))
                .method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Each overlapped cell counts as a full cube, and other entities and the border go unchecked,
     * unlike Minecraft.
     */
    public boolean method_17892(class_1297 entity) {
        class_238 box = entity.method_5829();
        for (int x = (int) Math.floor(box.field_1323); x < Math.ceil(box.field_1320); x++) {
            for (int y = (int) Math.floor(box.field_1322); y < Math.ceil(box.field_1325); y++) {
                for (int z = (int) Math.floor(box.field_1321); z < Math.ceil(box.field_1324); z++) {
                    if (method_8320(new class_2338(x, y, z)).blocksMovement()) return false;
                }
            }
        }
        return true;
    }

    /**
     * This always returns true, and an entity whose UUID is already present replaces the old one.
     */
    public boolean method_8649(class_1297 entity) {
        entity.setWorld(this);
        entities.put(entity.method_5667(), entity);
        return true;
    }

    public List<class_1297> entityList() { return new ArrayList<>(entities.values()); }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && !entity.method_31481() && entity.method_5829().method_994(box) && predicate.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    /**
     * Sounds are dropped, so nothing is played.
     */
    public void method_43128(class_1657 player, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {}

    public void method_8396(class_1657 player, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {}

    /** An explosion: blocks within its power broken as the griefing rule allows, entities nearby hurt. */
    public void explode(class_1297 source, double x, double y, double z, float power) {
        class_243 center = new class_243(x, y, z);
        if (method_8450().method_8355(class_1928.field_19388)) {
            int r = (int) Math.ceil(power);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        class_2338 pos = class_2338.method_49637(x + dx, y + dy, z + dz);
                        class_2680 state = method_8320(pos);
                        float hardness = state.method_26214(this, pos);
                        if (dx * dx + dy * dy + dz * dz <= power * power && !state.method_26215() && hardness >= 0 && hardness < 50.0F) {
                            method_8652(pos, class_2246.field_10124.method_9564(), 3);
                        }
                    }
                }
            }
        }
        double reach = power * 2.0;
        for (class_1309 living : method_8390(class_1309.class, new class_238(x, y, z, x, y, z).method_1014(reach), e -> e != source)) {
            double distance = Math.sqrt(living.method_5707(center)) / reach;
            if (distance <= 1.0) living.method_5643(damageSources.method_48807(source, source), (float) ((1.0 - distance) * 7.0 * power));
        }
        if (this instanceof class_3218 world) world.method_32888(class_5712.EXPLODE, center, new class_5712.class_7397(source));
    }

    /** One tick: time passes and every entity ticks. */
    public void tickWorld() {
        time++;
        if (method_8450().method_8355(class_1928.field_19396)) timeOfDay++;
        for (class_1297 entity : entityList()) {
            if (!entity.method_31481() && !(entity instanceof class_1657)) entity.method_5773();
        }
        entities.values().removeIf(class_1297::method_31481);
    }
}
