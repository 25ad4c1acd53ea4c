/*
 * Starts a two-player game, checks that a console command reports the default preset, then writes
 * a config that validation rejects and checks that the reload prints the failure while commands
 * keep working on the config already in force.
 */
package com.cymerel.threatdirector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        try {
            game.tick(5);
            assertEquals(List.of("Threat Director preset: VANILLA_PLUS"), game.run("threatdirector debug preset"));
            // The rejected file also switches the HUD off, which the config in force does not take.
            List<String> rejected = TestGame.editConfig(game, text -> text.replace("\"schemaVersion\": 4", "\"schemaVersion\": 3")
                    .replaceFirst("(\"hud\": \\{[^}]*?\"enabled\": )true", "$1false"));
            // Only the first line the reload printed is checked; the whole output is shown if it
            // does not match.
            assertTrue(rejected.get(0).contains("schemaVersion must be 4"), rejected.toString());
            assertEquals(List.of("Threat HUD enabled for Alex."), game.run("threatdirector hud on Alex"));
        } finally {
            // Stopping through TestGame deletes the edited file and reloads, so the next game
            // starts on the defaults.
            TestGame.stop(game);
        }
    }
}
