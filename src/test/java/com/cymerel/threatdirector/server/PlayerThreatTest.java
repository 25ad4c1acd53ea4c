/*
 * Checks each player's threat readouts through the threatdirector commands on a two-player StandIn
 * game. The power score, parsed from the status line, must rise with equipment. The threat
 * override must be forced, read back, cleared and bounded, and runAs checks which players can
 * reach the command at all.
 */
package com.cymerel.threatdirector.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class PlayerThreatTest {
    /**
     * Takes the number between "; power " and the next semicolon in the status line.
     */
    private static final Pattern POWER = Pattern.compile("; power ([0-9.]+);");

    @TempDir
    Path runDirectory;

    private static double power(StandIn game, String player) {
        String line = game.run("threatdirector debug status " + player).get(0);
        Matcher matcher = POWER.matcher(line);
        assertTrue(matcher.find(), line);
        return Double.parseDouble(matcher.group(1));
    }

    @Test
    void armourAndSwordRaiseThePowerScoreAtTheNextSample() {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        try {
            for (String item : List.of("diamond_helmet", "diamond_chestplate", "diamond_leggings", "diamond_boots", "diamond_sword")) {
                game.run("give Alex " + item);
            }
            // One tick lets the power be sampled again after the give commands. Steve, who got
            // nothing, is the baseline, and Alex must end up more than 20 above him.
            game.tick(1);
            assertTrue(power(game, "Alex") > power(game, "Steve") + 20.0);
        } finally {
            game.stop();
        }
    }

    @Test
    void overridesAreReadBackClearedAndBoundedAndTheCommandNeedsTheMod() {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        try {
            game.tick(1);
            assertEquals(List.of("Alex's threat forced to 80.0 (high)."), game.run("threatdirector threat set 80 Alex"));
            assertTrue(game.run("threatdirector threat Alex").get(0).startsWith("Alex's threat: 80.0 (high, forced, adaptive "));
            assertTrue(game.run("threatdirector threat clear Alex").get(0).startsWith("Alex's threat override cleared"));
            // A second clear reports that the threat is already adaptive instead of failing.
            assertEquals(List.of("Alex's threat is already adaptive."), game.run("threatdirector threat clear Alex"));
            assertTrue(game.run("threatdirector threat set 150 Alex").get(0).contains("must not be more than 100"));
            // The readout after the refused value of 150 is still adaptive, so a refused set
            // leaves no override behind.
            assertTrue(game.run("threatdirector threat Alex").get(0).contains("adaptive)"));
            // Without op the own readout answers and the rest is out of reach; without the mod even an op sees nothing.
            assertTrue(game.runAs("Alex", "threatdirector threat").get(0).startsWith("[Alex] Alex's threat: "));
            // The dispatcher skips a child whose requirement rejects the source, as if the child
            // were absent, so the reply is its argument error and not a permission message.
            assertEquals(List.of("[Alex] Incorrect argument for command"), game.runAs("Alex", "threatdirector threat set 50"));
            game.run("op Steve");
            // Here the rejection happens at the root, so the dispatcher gives its unknown-command
            // message.
            assertEquals(List.of("[Steve] Unknown or incomplete command"), game.runAs("Steve", "threatdirector threat"));
        } finally {
            game.stop();
        }
    }
}
