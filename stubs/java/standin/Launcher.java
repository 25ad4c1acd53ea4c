// Stand-in for the game's launcher: starts the game, ticks it 20 times a second and runs console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class Launcher {
    private Launcher() {}

    /** Arguments: player names, {@code --client NAME} for the local client's player, {@code --tps N} for another tick rate. */
    public static void main(String[] args) throws Exception {
        List<String> players = new ArrayList<>();
        String clientPlayer = null;
        int ticksPerSecond = 20;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--client" -> clientPlayer = args[++i];
                case "--tps" -> ticksPerSecond = Integer.parseInt(args[++i]);
                default -> players.add(args[i]);
            }
        }
        Path runDirectory = Path.of(System.getProperty("standin.runDir", "run")).toAbsolutePath();
        StandIn host = StandIn.start(runDirectory, players, clientPlayer, System.out::println);
        System.out.println("Stand-in server started in " + runDirectory + " with " + host.server().players().size() + " player(s)");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (Exception ignored) {
                // The console closed.
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long tickNanos = 1_000_000_000L / ticksPerSecond;
        long next = System.nanoTime();
        while (!host.stopRequested()) {
            String line;
            while (!host.stopRequested() && (line = lines.poll()) != null) {
                if (!line.isBlank()) host.run(line.trim());
            }
            if (host.stopRequested()) break;
            host.tick(1);
            // A backlog is never skipped: after a stall, ticks run back to back until caught up,
            // while the game drops ticks once it is more than two seconds behind.
            next += tickNanos;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        host.stop();
        System.exit(0);
    }
}
