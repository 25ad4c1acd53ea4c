package com.cymerel.threatdirector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class StartTest {
    @TempDir
    Path runDirectory;

    @Test
    void startsThroughTheStandInAndAnswersConsoleCommands() throws Exception {
        StandIn game = StandIn.start(runDirectory, List.of("Alex", "Steve"), "Alex", line -> {});
        try {
            game.tick(5);
            // Another test class may have started the mod in its own run folder first.
            game.run("threatdirector debug config reload");
            assertEquals(List.of("Threat Director preset: VANILLA_PLUS"), game.run("threatdirector debug preset"));
            game.run("threatdirector debug config reload"); // writes the config when another test's game started first
            Path config = runDirectory.resolve("config/threatdirector.json5");
            Files.writeString(config, Files.readString(config).replace("\"schemaVersion\": 4", "\"schemaVersion\": 3"));
            List<String> rejected = game.run("threatdirector debug config reload");
            assertTrue(rejected.get(0).contains("schemaVersion must be 4"), rejected.toString());
            assertEquals(List.of("Threat Director preset: VANILLA_PLUS"), game.run("threatdirector debug preset"));
        } finally {
            game.stop();
        }
    }
}
