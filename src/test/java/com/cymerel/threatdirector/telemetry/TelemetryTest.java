/*
 * Tests the telemetry events file and the operator chat logging through commands on a StandIn
 * game. Settings that must be in place when the runtime is built go through start(from, to): it
 * edits the config, stops that game and starts a fresh one on the same run directory. The chat
 * tests read the lines each command returns, where a line a player receives is prefixed with that
 * player's name in brackets.
 */
package com.cymerel.threatdirector.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class TelemetryTest {
    @TempDir
    Path runDirectory;

    /** Starts a game whose config is the defaults with one edit, read at the start as the runtime is built. */
    private StandIn start(String from, String to) throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        TestGame.editConfig(game, text -> text.replaceFirst(from, to));
        game.stop();
        // The game is started directly with an empty output handler, and it reads the config that
        // the stopped game left edited.
        return StandIn.start(runDirectory, List.of("Alex", "Steve"), "Alex", line -> {});
    }

    @Test
    void aRecordedCommandIsInTheEventsFileAfterAFlush() throws Exception {
        // The lazy [^}]*? keeps the match inside the telemetry block, and $1 puts back the text
        // before the flag.
        StandIn game = start("(\"telemetry\": \\{[^}]*?\"enabled\": )false", "$1true");
        try {
            game.run("threatdirector threat set 50 Alex");
            // Twenty ticks give the flush time to run before the file is read. Exactly one line
            // means the command was recorded once and nothing else was.
            game.tick(20);
            List<String> lines = Files.readAllLines(runDirectory.resolve("world/threatdirector/telemetry/events.jsonl"));
            assertEquals(1, lines.size(), lines.toString());
            assertTrue(lines.get(0).contains("\"eventType\":\"command.threat.set\""), lines.get(0));
            // The event identifies the player by the value of method_5667, not by name.
            assertTrue(lines.get(0).contains("\"player\":\"" + game.player("Alex").method_5667() + "\""), lines.get(0));
            assertTrue(lines.get(0).contains("\"value\":50.0"), lines.get(0));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void onlyOperatorsSubscribeAndOnlyThoseWithTheModReceiveEvents() throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        try {
            game.run("op Alex");
            // Steve is not op yet, so his subscription is refused.
            assertEquals(List.of("Chat debug logging is only available to operators."), game.run("threatdirector logging on Steve"));
            game.run("op Steve");
            game.run("threatdirector logging on Steve");
            assertTrue(game.runAs("Alex", "threatdirector logging on").contains("[Alex] Chat debug logging enabled for Alex."));
            // The last word of the first "Summoned" line is taken as the zombie's id, which the
            // damage command then uses.
            String zombie = game.run("summon zombie 3 64 3").stream().filter(line -> line.startsWith("Summoned")).findFirst().orElseThrow().replaceAll(".* ", "");
            List<String> chat = game.run("damage " + zombie + " 100 by Alex");
            assertTrue(chat.stream().anyMatch(line -> line.startsWith("[Alex] [Threat Director] entity.death ")), chat.toString());
            assertTrue(chat.stream().anyMatch(line -> line.startsWith("[Alex] [Threat Director] player.kill ")), chat.toString());
            // Steve is op and subscribed but has no mod, so none of the event lines reach him.
            assertTrue(chat.stream().noneMatch(line -> line.startsWith("[Steve]")), chat.toString());
        } finally {
            game.stop();
        }
    }

    @Test
    void withOperatorChatLoggingOffEveryToggleIsRefused() throws Exception {
        StandIn game = start("\"operatorChatLoggingEnabled\": true", "\"operatorChatLoggingEnabled\": false");
        try {
            game.run("op Alex");
            // Both on and off get the same refusal while the config turns operator chat logging
            // off.
            for (String toggle : List.of("on", "off")) {
                assertEquals(List.of("Operator chat logging is disabled in the config."), game.run("threatdirector logging " + toggle + " Alex"));
            }
        } finally {
            TestGame.stop(game);
        }
    }
}
