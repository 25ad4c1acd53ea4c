// Stand-in for the game's own console commands: the few that give the mod's jobs their input or show their result.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.class_1267;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_7923;

final class VanillaCommands {
    private static final SimpleCommandExceptionType NO_ENTITY = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType UNKNOWN_ID = new SimpleCommandExceptionType(new LiteralMessage("Unknown id"));

    private VanillaCommands() {}

    static void register(CommandDispatcher<class_2168> dispatcher, StandIn host) {
        dispatcher.register(op("stop").executes(c -> {
            reply(c, "Stopping the server");
            host.requestStop();
            return 1;
        }));
        dispatcher.register(op("op").then(arg("player", class_2186.method_9305()).executes(c -> {
            class_3222 player = class_2186.method_9315(c, "player");
            c.getSource().method_9211().method_3760().method_14582(player.method_7334());
            reply(c, "Made " + player.method_7334().getName() + " a server operator");
            return 1;
        })));
        dispatcher.register(op("time").then(class_2170.method_9247("set").then(arg("time", StringArgumentType.word()).executes(c -> {
            String value = StringArgumentType.getString(c, "time");
            long time = switch (value) {
                case "day" -> 1000L;
                case "noon" -> 6000L;
                case "night" -> 13000L;
                case "midnight" -> 18000L;
                // Only the four named times and plain tick counts are read here. Vanilla /time set
                // also takes unit suffixes such as 1d, 20s or 5t, and those throw
                // NumberFormatException in this stub.
                default -> Long.parseLong(value);
            };
            for (class_3218 world : c.getSource().method_9211().method_3738()) world.method_29199(time);
            reply(c, "Set the time to " + time);
            return 1;
        }))));
        dispatcher.register(op("difficulty").then(arg("difficulty", StringArgumentType.word()).executes(c -> {
            class_1267 difficulty = class_1267.method_16691(StringArgumentType.getString(c, "difficulty"));
            if (difficulty == null) throw UNKNOWN_ID.create();
            c.getSource().method_9211().setDifficulty(difficulty);
            reply(c, "The difficulty has been set to " + difficulty.method_5460());
            return 1;
        })));
        dispatcher.register(op("gamerule").then(arg("rule", StringArgumentType.word()).then(arg("value", StringArgumentType.word()).executes(c -> {
            String rule = StringArgumentType.getString(c, "rule");
            // Every rule is set as a boolean here, and any word but "true" sets false. Vanilla
            // parses the value as each rule's own type, integer rules included, and rejects a word
            // it cannot read.
            boolean value = Boolean.parseBoolean(StringArgumentType.getString(c, "value"));
            if (!c.getSource().method_9211().method_3767().has(rule)) throw UNKNOWN_ID.create();
            c.getSource().method_9211().method_3767().set(rule, value);
            reply(c, "Gamerule " + rule + " is now set to: " + value);
            return 1;
        }))));
        // Here the position is required and no NBT is read. Vanilla /summon defaults the position
        // to the source's own and accepts an NBT compound after it.
        dispatcher.register(op("summon").then(arg("type", StringArgumentType.word()).then(xyz(c -> {
            class_1299<?> type = class_7923.field_41177.method_10223(new class_2960(StringArgumentType.getString(c, "type")));
            if (type == null) throw UNKNOWN_ID.create();
            class_3218 world = c.getSource().method_9225();
            class_1297 entity = type.method_5883(world);
            if (entity == null) throw UNKNOWN_ID.create();
            entity.method_5808(d(c, "x"), d(c, "y"), d(c, "z"), 0.0F, 0.0F);
            if (entity instanceof class_1308 mob) mob.method_5943(world, world.method_8404(mob.method_24515()), class_3730.field_16461, null, null);
            world.method_8649(entity);
            reply(c, "Summoned new " + type + " " + entity.method_5667());
            return 1;
        }))));
        dispatcher.register(op("give").then(arg("player", class_2186.method_9305()).then(arg("item", StringArgumentType.word())
                .executes(c -> give(c, 1)).then(arg("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(op("setblock").then(xyz(List.of(arg("block", StringArgumentType.word()).executes(c -> setblock(c, false))
                .then(class_2170.method_9247("destroy").executes(c -> setblock(c, true)))))));
        dispatcher.register(op("fill").then(arg("x1", IntegerArgumentType.integer()).then(arg("y1", IntegerArgumentType.integer())
                .then(arg("z1", IntegerArgumentType.integer()).then(arg("x2", IntegerArgumentType.integer()).then(arg("y2", IntegerArgumentType.integer())
                .then(arg("z2", IntegerArgumentType.integer()).then(arg("block", StringArgumentType.word()).executes(c -> fill(c, false))
                .then(class_2170.method_9247("hollow").executes(c -> fill(c, true)))))))))));
        dispatcher.register(op("ride").then(arg("player", class_2186.method_9305()).then(class_2170.method_9247("mount")
                .then(arg("vehicle", StringArgumentType.word()).executes(c -> {
                    class_3222 player = class_2186.method_9315(c, "player");
                    class_1297 vehicle = entity(c, "vehicle");
                    if (!player.method_5804(vehicle)) throw NO_ENTITY.create();
                    reply(c, player.method_7334().getName() + " started riding " + vehicle.method_5864());
                    return 1;
                })))));
        dispatcher.register(op("tp").then(arg("target", StringArgumentType.word()).then(xyz(c -> {
            class_1297 target = entity(c, "target");
            target.method_24203(d(c, "x"), d(c, "y"), d(c, "z"));
            reply(c, "Teleported " + name(target) + " to " + d(c, "x") + ", " + d(c, "y") + ", " + d(c, "z"));
            return 1;
        }))));
        dispatcher.register(op("kill").then(arg("target", StringArgumentType.word()).executes(c -> {
            class_1297 target = entity(c, "target");
            if (target instanceof class_1309 living) living.method_5768();
            else target.method_31472();
            reply(c, "Killed " + name(target));
            return 1;
        })));
        dispatcher.register(op("damage").then(arg("target", StringArgumentType.word()).then(arg("amount", DoubleArgumentType.doubleArg(0))
                .executes(c -> damage(c, null))
                .then(class_2170.method_9247("by").then(arg("attacker", class_2186.method_9305())
                        .executes(c -> damage(c, class_2186.method_9315(c, "attacker"))))))));
        dispatcher.register(op("execute").then(class_2170.method_9247("as").then(arg("player", class_2186.method_9305())
                .then(class_2170.method_9247("run").then(arg("command", StringArgumentType.greedyString()).executes(c -> {
                    class_3222 player = class_2186.method_9315(c, "player");
                    return c.getSource().method_9211().execute(host.sourceOf(player), StringArgumentType.getString(c, "command"));
                }))))));
        dispatcher.register(op("execute").then(class_2170.method_9247("if").then(class_2170.method_9247("block")
                .then(xyz(List.of(arg("block", StringArgumentType.word()).executes(c -> {
                    class_2338 pos = new class_2338(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"),
                            IntegerArgumentType.getInteger(c, "z"));
                    boolean passed = c.getSource().method_9225().method_8320(pos).method_26204() == block(c);
                    reply(c, passed ? "Test passed" : "Test failed");
                    return passed ? 1 : 0;
                })))))));
        dispatcher.register(op("execute").then(class_2170.method_9247("if").then(class_2170.method_9247("entity")
                .then(arg("selector", StringArgumentType.greedyString()).executes(c -> {
                    // Only the selector form @e[type=<type>]: the living entities of that type.
                    String selector = StringArgumentType.getString(c, "selector");
                    if (!selector.startsWith("@e[type=") || !selector.endsWith("]")) throw UNKNOWN_ID.create();
                    class_1299<?> type = class_7923.field_41177.method_10223(new class_2960(selector.substring(8, selector.length() - 1)));
                    if (type == null) throw UNKNOWN_ID.create();
                    long count = c.getSource().method_9225().entityList().stream()
                            .filter(e -> e.method_5864() == type && e.method_5805()).count();
                    reply(c, count > 0 ? "Test passed, count: " + count : "Test failed");
                    return (int) count;
                })))));
        dispatcher.register(op("data").then(class_2170.method_9247("get").then(class_2170.method_9247("entity")
                .then(arg("target", StringArgumentType.greedyString()).executes(c -> {
                    // Prints the readable lines built by describe, where vanilla /data get entity
                    // prints the entity's NBT.
                    for (String line : describe(entity(c, "target"))) reply(c, line);
                    return 1;
                })))));
        dispatcher.register(op("sleep").then(arg("player", class_2186.method_9305()).executes(c -> {
            class_3222 player = class_2186.method_9315(c, "player");
            var result = player.method_7269(player.method_24515());
            reply(c, result.left().map(reason -> player.method_7334().getName() + " could not sleep: " + reason)
                    .orElse(player.method_7334().getName() + " is sleeping"));
            return result.left().isPresent() ? 0 : 1;
        })));
        dispatcher.register(op("screenshot").executes(c -> {
            if (host.client() == null || host.client().lastFrame() == null) throw new SimpleCommandExceptionType(new LiteralMessage("No client frame")).create();
            try {
                Path dir = Files.createDirectories(c.getSource().method_9211().runDirectory().resolve("screenshots"));
                File file = dir.resolve("frame-" + c.getSource().method_9211().method_3780() + ".png").toFile();
                ImageIO.write(host.client().lastFrame(), "png", file);
                reply(c, "Saved screenshot as " + file);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return 1;
        }));
    }

    private static LiteralArgumentBuilder<class_2168> op(String name) {
        // Every command here needs permission level 2. In vanilla, /op needs level 3 and /stop
        // needs level 4.
        return class_2170.method_9247(name).requires(source -> source.method_9259(2));
    }

    private static <T> RequiredArgumentBuilder<class_2168, T> arg(String name, com.mojang.brigadier.arguments.ArgumentType<T> type) {
        return class_2170.method_9244(name, type);
    }

    private static RequiredArgumentBuilder<class_2168, Double> xyz(com.mojang.brigadier.Command<class_2168> command) {
        // Coordinates are plain numbers here. Vanilla position arguments also accept the ~ and ^
        // relative forms.
        return arg("x", DoubleArgumentType.doubleArg()).then(arg("y", DoubleArgumentType.doubleArg()).then(arg("z", DoubleArgumentType.doubleArg()).executes(command)));
    }

    private static RequiredArgumentBuilder<class_2168, Integer> xyz(List<RequiredArgumentBuilder<class_2168, String>> children) {
        RequiredArgumentBuilder<class_2168, Integer> z = arg("z", IntegerArgumentType.integer());
        children.forEach(z::then);
        return arg("x", IntegerArgumentType.integer()).then(arg("y", IntegerArgumentType.integer()).then(z));
    }

    private static double d(CommandContext<class_2168> c, String name) { return DoubleArgumentType.getDouble(c, name); }

    private static void reply(CommandContext<class_2168> c, String text) { c.getSource().method_9226(() -> class_2561.method_43470(text), true); }

    private static String name(class_1297 entity) {
        return entity instanceof class_3222 player ? player.method_7334().getName() : entity.method_5864() + " " + entity.method_5667();
    }

    /** An online player by name, any entity by UUID, or {@code @e[type=<type>]}: the entity of that type nearest the source. */
    static class_1297 entity(CommandContext<class_2168> c, String argument) throws CommandSyntaxException {
        String value = StringArgumentType.getString(c, argument);
        // A selector resolves to the single nearest living match. Vanilla @e selects every match
        // and is refused where a command allows only one entity.
        if (value.startsWith("@e[type=") && value.endsWith("]")) {
            class_1299<?> type = class_7923.field_41177.method_10223(new class_2960(value.substring(8, value.length() - 1)));
            class_3218 world = c.getSource().method_9225();
            class_1297 from = c.getSource().method_9228();
            net.minecraft.class_243 origin = from != null ? from.method_19538() : net.minecraft.class_243.method_24953(world.method_43126());
            class_1297 nearest = null;
            for (class_1297 candidate : world.entityList()) {
                if (candidate.method_5864() == type && !candidate.method_31481()
                        && (nearest == null || candidate.method_5707(origin) < nearest.method_5707(origin))) nearest = candidate;
            }
            if (nearest == null) throw NO_ENTITY.create();
            return nearest;
        }
        class_3222 player = c.getSource().method_9211().method_3760().method_14566(value);
        if (player != null) return player;
        try {
            UUID uuid = UUID.fromString(value);
            for (class_3218 world : c.getSource().method_9211().method_3738()) {
                class_1297 entity = world.method_14190(uuid);
                if (entity != null) return entity;
            }
        } catch (IllegalArgumentException ignored) {
            // Not a UUID: the start of one (8 characters or more, as the mod's readouts shorten them) names the one entity it fits.
            List<class_1297> matches = new ArrayList<>();
            for (class_3218 world : c.getSource().method_9211().method_3738()) {
                for (class_1297 entity : world.entityList()) {
                    // Vanilla has no lookup by UUID prefix: there, text that is not a full UUID is
                    // read only as a player name.
                    if (value.length() >= 8 && entity.method_5667().toString().startsWith(value) && !entity.method_31481()) matches.add(entity);
                }
            }
            if (matches.size() == 1) return matches.get(0);
        }
        throw NO_ENTITY.create();
    }

    private static int give(CommandContext<class_2168> c, int count) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(c, "player");
        class_1792 item = class_7923.field_41178.method_10223(new class_2960(StringArgumentType.getString(c, "item")));
        if (item == null) throw UNKNOWN_ID.create();
        class_1799 stack = new class_1799(item, count);
        // Armor goes straight into its empty equipment slot, and other items into an empty main
        // hand. Vanilla /give only adds the stack to the inventory and never equips it.
        if (item instanceof class_1738 armor && player.method_6118(armor.slot()).method_7960()) player.method_5673(armor.slot(), stack);
        else if (player.method_6047().method_7960()) player.method_5673(class_1304.field_6173, stack);
        else player.method_31548().method_7394(stack);
        reply(c, "Gave " + count + " [" + item + "] to " + player.method_7334().getName());
        return 1;
    }

    private static class_2248 block(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_2248 block = class_7923.field_41175.method_10223(new class_2960(StringArgumentType.getString(c, "block")));
        if (block == null) throw UNKNOWN_ID.create();
        return block;
    }

    private static int setblock(CommandContext<class_2168> c, boolean destroy) throws CommandSyntaxException {
        class_2338 pos = new class_2338(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
        class_2248 block = block(c);
        class_3218 world = c.getSource().method_9225();
        if (destroy) {
            // Breaks the block as mining would: the nearest player within reach counts as the one who broke it.
            class_1297 miner = world.method_18460(new PointEntity(world, pos), 6.0);
            world.method_30093(pos, true, miner, 512);
        }
        world.method_8652(pos, block.method_9564(), 3);
        reply(c, "Changed the block at " + pos.method_23854());
        return 1;
    }

    private static int fill(CommandContext<class_2168> c, boolean hollow) throws CommandSyntaxException {
        int x1 = IntegerArgumentType.getInteger(c, "x1"), y1 = IntegerArgumentType.getInteger(c, "y1"), z1 = IntegerArgumentType.getInteger(c, "z1");
        int x2 = IntegerArgumentType.getInteger(c, "x2"), y2 = IntegerArgumentType.getInteger(c, "y2"), z2 = IntegerArgumentType.getInteger(c, "z2");
        class_2248 block = block(c);
        class_3218 world = c.getSource().method_9225();
        int count = 0;
        // No volume limit is checked here. Vanilla /fill refuses a region larger than its block
        // limit, 32768 by default.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    boolean edge = x == Math.min(x1, x2) || x == Math.max(x1, x2) || y == Math.min(y1, y2) || y == Math.max(y1, y2)
                            || z == Math.min(z1, z2) || z == Math.max(z1, z2);
                    world.method_8652(new class_2338(x, y, z), (!hollow || edge ? block : net.minecraft.class_2246.field_10124).method_9564(), 3);
                    // Every position in the box is counted, even when its block did not change.
                    // Vanilla counts only the blocks it actually changed and fails with "No blocks
                    // were filled" when there are none.
                    count++;
                }
            }
        }
        reply(c, "Successfully filled " + count + " block(s)");
        return count;
    }

    private static int damage(CommandContext<class_2168> c, class_3222 attacker) throws CommandSyntaxException {
        class_1297 target = entity(c, "target");
        class_3218 world = c.getSource().method_9225();
        float amount = (float) DoubleArgumentType.getDouble(c, "amount");
        boolean hurt = target.method_5643(attacker == null ? world.method_48963().method_48830() : world.method_48963().method_48802(attacker), amount);
        reply(c, hurt ? "Applied " + amount + " damage to " + name(target) : "Could not damage " + name(target));
        return hurt ? 1 : 0;
    }

    /** The entity's state as lines: type, position, health, target, tags, equipment, effects, attribute modifiers. */
    static List<String> describe(class_1297 entity) {
        List<String> lines = new ArrayList<>();
        lines.add(name(entity) + ": " + entity.method_5864() + " at " + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f",
                entity.method_23317(), entity.method_23318(), entity.method_23321()) + (entity.method_5805() ? "" : " (dead or removed)"));
        if (entity instanceof class_1309 living) {
            lines.add("  health: " + living.method_6032() + " / " + living.method_6063());
            if (living instanceof class_1308 mob) lines.add("  target: " + (mob.method_5968() == null ? "none" : name(mob.method_5968())));
            List<String> equipment = new ArrayList<>();
            for (class_1304 slot : class_1304.values()) {
                class_1799 stack = living.method_6118(slot);
                if (!stack.method_7960()) equipment.add(slot.method_5923() + "=" + stack);
            }
            lines.add("  equipment: " + (equipment.isEmpty() ? "none" : String.join(", ", equipment)));
            List<String> effects = new ArrayList<>();
            for (class_1293 effect : living.method_6026()) effects.add(effect.toString());
            lines.add("  effects: " + (effects.isEmpty() ? "none" : String.join(", ", effects)));
            for (class_1324 attribute : living.attributes().values()) {
                if (!attribute.method_6195().isEmpty()) lines.add("  attribute " + attribute.method_6198() + " modifiers: " + attribute.method_6195());
            }
        }
        if (entity.method_5765()) lines.add("  riding: " + name(entity.method_5854()));
        lines.add("  tags: " + (entity.method_5752().isEmpty() ? "none" : String.join(", ", entity.method_5752())));
        return lines;
    }

    /** A point entity used to find the player nearest a block. */
    private static final class PointEntity extends class_1297 {
        PointEntity(class_3218 world, class_2338 pos) {
            super(class_1299.field_6112, world);
            method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        }
    }
}
