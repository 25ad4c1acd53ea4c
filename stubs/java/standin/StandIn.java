// Stand-in for the game's launcher and integrated host: runs the mod's entrypoints, the server, the local client and the console.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

/** One running game: the server with its players and, when asked, the local client of one of them. */
public final class StandIn {
    private static boolean modsInitialized;
    private static boolean clientInitialized;

    private final MinecraftServer server;
    private final class_310 client;
    private final class_3222 clientPlayer;
    private final class_634 connection = new class_634();
    private final List<String> output = new ArrayList<>();
    private final Map<String, List<byte[]>> packets = new HashMap<>();
    private boolean stopRequested;

    private StandIn(MinecraftServer server, class_310 client, class_3222 clientPlayer) {
        this.server = server;
        this.client = client;
        this.clientPlayer = clientPlayer;
    }

    /**
     * Starts a game in the run folder: the mods' main entrypoints (once per process, as the loader does), the local
     * client for {@code clientPlayer} when it is not null, the server with the named players, and SERVER_STARTED.
     */
    public static StandIn start(Path runDirectory, List<String> players, String clientPlayer, Consumer<String> printer) {
        System.setProperty("standin.runDir", runDirectory.toString());
        if (!modsInitialized) {
            modsInitialized = true;
            loadGameClasses();
            for (ModInitializer initializer : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) initializer.onInitialize();
        }
        class_310 client = null;
        if (clientPlayer != null) {
            client = class_310.method_1551() != null ? class_310.method_1551() : new class_310(427, 240);
            if (!clientInitialized) {
                clientInitialized = true;
                for (ClientModInitializer initializer : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                    initializer.onInitializeClient();
                }
            }
        }
        MinecraftServer server = new MinecraftServer(runDirectory, 1L);
        List<String> names = new ArrayList<>(players);
        if (clientPlayer != null && !names.contains(clientPlayer)) names.add(0, clientPlayer);
        class_3222 local = null;
        for (String name : names) {
            class_3222 player = server.addPlayer(name);
            if (name.equals(clientPlayer)) local = player;
        }
        StandIn host = new StandIn(server, client, local);
        server.setOutput(line -> {
            host.output.add(line);
            printer.accept(line);
        });
        if (client != null) client.field_1724 = new class_746();
        // ClientPlayConnectionEvents INIT and JOIN never fire here, though Fabric fires them when
        // the client joins; only DISCONNECT fires, in stop.
        ServerPlayNetworking.connect(host.new Loopback());
        VanillaCommands.register(server.getCommandDispatcher(), host);
        server.start();
        return host;
    }

    /**
     * As the game's bootstrap does, loads and initialises the game's classes (the stand-in's net.minecraft folder) before
     * the mods run, so the first spawn or path does not pay for loading them.
     */
    private static void loadGameClasses() {
        try {
            Path root = Path.of(class_2960.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path game = root.resolve("net/minecraft");
            if (!Files.isDirectory(game)) return;
            try (Stream<Path> files = Files.walk(game)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    Class.forName(name.substring(0, name.length() - ".class".length()), true, StandIn.class.getClassLoader());
                }
            }
        } catch (Exception | LinkageError e) {
            throw new IllegalStateException("Could not load the game's classes", e);
        }
    }

    public MinecraftServer server() { return server; }

    public class_310 client() { return client; }

    public class_3222 player(String name) { return server.method_3760().method_14566(name); }

    /** Every line printed so far: console replies and messages to players. */
    public List<String> output() { return output; }

    /** The packets sent to the named player's connection so far, whether or not its client reads the channel, as received. */
    public List<class_2540> packetsTo(String player) {
        List<class_2540> received = new ArrayList<>();
        for (byte[] bytes : packets.getOrDefault(player, List.of())) received.add(new class_2540(bytes));
        return received;
    }

    /** Runs a console line and returns what it printed. */
    public List<String> run(String line) {
        int before = output.size();
        server.runCommand(line);
        return new ArrayList<>(output.subList(before, output.size()));
    }

    /** Runs a line as the named player, with the player's own permission level and client. */
    public List<String> runAs(String player, String line) {
        int before = output.size();
        server.execute(sourceOf(player(player)), line);
        return new ArrayList<>(output.subList(before, output.size()));
    }

    class_2168 sourceOf(class_3222 player) {
        int level = server.method_3760().method_14569(player.method_7334()) ? 4 : 0;
        return new class_2168(server, player, level);
    }

    /** Ticks the server n times, with a client frame after each tick. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopRequested; i++) {
            server.tick();
            if (client != null) {
                client.field_1724.vehicle = clientPlayer.method_5854();
                client.frame();
            }
        }
    }

    void requestStop() { stopRequested = true; }

    public boolean stopRequested() { return stopRequested; }

    /** Stops the server (SERVER_STOPPING, saving) and disconnects the local client. */
    public void stop() {
        server.stop();
        if (client != null) {
            // On the client's executor, after the packets it has already received.
            client.execute(() -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client));
            client.frame();
        }
        ServerPlayNetworking.connect(null);
    }

    /** The in-process connection: only the local client's player receives, on the channels its client registered. */
    private final class Loopback implements LoopbackConnection {
        @Override
        public boolean canReceive(class_3222 player, class_2960 channel) {
            return client != null && player == clientPlayer && ClientPlayNetworking.getReceiver(channel) != null;
        }

        @Override
        public void deliver(class_3222 player, class_2960 channel, class_2540 buf) {
            packets.computeIfAbsent(player.method_7334().getName(), name -> new ArrayList<>()).add(buf.bytes());
            // The client reads its own copy of the bytes, as off the wire.
            if (canReceive(player, channel)) ClientPlayNetworking.getReceiver(channel).receive(client, connection, new class_2540(buf.bytes()), new PacketSender() {});
        }
    }

}
