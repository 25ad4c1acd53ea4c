package com.cymerel.threatdirector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;
import net.fabricmc.loader.api.FabricLoader;
import standin.StandIn;

/**
 * Games for the tests, each on the config in its own run folder. The mod reads its config once per JVM, so a game
 * reloads it once started (a new run folder gets the defaults), and {@link #stop} gives the mod the defaults back, so
 * that what is read only as a server starts (telemetry, integrations) is the default for the next game too.
 */
public final class TestGame {
    private TestGame() {
    }

    /** Starts a game on the default config; {@code clientPlayer}, when not null, also gets the local client. */
    public static StandIn start(Path runDirectory, List<String> players, String clientPlayer) {
        // The line consumer drops every line; tests read output from run's return value or from
        // game.output().
        StandIn game = StandIn.start(runDirectory, players, clientPlayer, line -> {});
        game.run("threatdirector debug config reload");
        return game;
    }

    /** Edits the game's config file and reloads it; returns what the reload printed. */
    public static List<String> editConfig(StandIn game, UnaryOperator<String> edit) throws IOException {
        Path config = configFile();
        // String.replace raises no error when the text is not found, so a stale edit leaves the
        // file unchanged and the reload quietly loads it as before.
        Files.writeString(config, edit.apply(Files.readString(config)));
        return game.run("threatdirector debug config reload");
    }

    /** Edits the game's config file, replacing texts given in pairs of a text and its replacement, and reloads it. */
    public static List<String> editConfig(StandIn game, String... replacements) throws IOException {
        return editConfig(game, text -> replace(text, replacements));
    }

    /** The text with each of the replacements, pairs of a text and its replacement, made in turn. */
    public static String replace(String text, String... replacements) {
        // replacements must have an even length; a lone last text throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        return text;
    }

    /** Gives the mod the default config back and stops the game. */
    public static void stop(StandIn game) throws IOException {
        // With the file gone, the reload writes and loads fresh defaults.
        Files.deleteIfExists(configFile());
        // The reload runs before stop, while the game still answers commands.
        game.run("threatdirector debug config reload");
        game.stop();
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("threatdirector.json5");
    }
}
