// Stand-in for Minecraft's MinecraftServer: worlds, players, rules, commands and the tick loop, run in-process.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

public class MinecraftServer {
    private final Path runDirectory;
    private final Path worldDirectory;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_1928 gameRules = new class_1928();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_2168 console;
    private final long[] tickTimes = new long[100];
    private class_1267 difficulty = class_1267.field_5802;
    private Consumer<String> output = System.out::println;
    private int ticks;
    private boolean running;

    public MinecraftServer(Path runDirectory, long seed) {
        this.runDirectory = runDirectory;
        this.worldDirectory = runDirectory.resolve("world");
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, seed, worldDirectory.resolve("data")));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180, seed, worldDirectory.resolve("DIM-1/data")));
        worlds.put(class_1937.field_25181, new class_3218(this, class_1937.field_25181, seed, worldDirectory.resolve("DIM1/data")));
        this.console = new class_2168(this, null, 4);
    }

    /** Where console replies and player messages go (standard output by default). */
    public void setOutput(Consumer<String> output) { this.output = output; }

    public void log(String line) { output.accept(line); }

    /** Prints a message sent to a player, marked with the player's name. */
    public void deliverToPlayer(class_3222 player, class_2561 message, boolean actionBar) {
        log("[" + player.method_7334().getName() + (actionBar ? " action bar" : "") + "] " + message.getString());
    }

    public Path runDirectory() { return runDirectory; }

    public CommandDispatcher<class_2168> getCommandDispatcher() { return dispatcher; }

    public class_3324 method_3760() { return playerManager; }

    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

    public Iterable<class_3218> method_3738() { return worlds.values(); }

    public class_1928 method_3767() { return gameRules; }

    public class_1267 method_3722() { return difficulty; }

    public void setDifficulty(class_1267 difficulty) { this.difficulty = difficulty; }

    public int method_3780() { return ticks; }

    public float method_3830() {
        // The mean over the last 100 ticks, or over those run so far.
        long sum = 0;
        for (long time : tickTimes) sum += time;
        return sum / (float) Math.max(1, Math.min(ticks, tickTimes.length)) / 1_000_000.0F;
    }

    public int method_3841() { return 16; }

    public boolean method_3724() { return false; }

    public boolean method_19466(GameProfile profile) { return false; }

    public Path method_27050(class_5218 path) { return worldDirectory.resolve(path.relativePath()).normalize(); }

    /** Registers the commands, starts and fires SERVER_STARTED. */
    public void start() {
        // SERVER_STARTING never fires here, while Fabric fires it before the worlds load.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.field_25420);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Joins a player to the overworld at spawn. */
    public class_3222 addPlayer(String name) {
        class_3218 world = method_30002();
        class_3222 player = new class_3222(this, world, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        player.method_5814(0.5, class_1937.GROUND_Y, 0.5);
        playerManager.method_14571().add(player);
        world.method_8649(player);
        return player;
    }

    /** Runs one console line as the given source and returns the command's result, or 0 after printing its error. */
    public int execute(class_2168 source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    public int runCommand(String line) { return execute(console, line); }

    /** One server tick: worlds and players tick, then the tick events fire. */
    public void tick() {
        // Only the END tick events fire here, while Fabric also fires START_SERVER_TICK and
        // START_WORLD_TICK around each tick.
        long start = System.nanoTime();
        ticks++;
        for (class_3218 world : worlds.values()) {
            world.tickWorld();
            if (world == method_30002()) {
                for (class_3222 player : new ArrayList<>(playerManager.method_14571())) player.method_5773();
            }
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickTimes[ticks % tickTimes.length] = System.nanoTime() - start;
    }

    /** Fires SERVER_STOPPING and saves the worlds' state. */
    public void stop() {
        if (!running) return;
        running = false;
        // SERVER_STOPPED never fires here, while Fabric fires it once shutdown completes.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3218 world : worlds.values()) world.method_17983().method_125();
    }

    public List<class_3222> players() { return playerManager.method_14571(); }
}
