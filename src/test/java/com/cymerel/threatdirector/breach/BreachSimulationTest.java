/*
 * Checks the text report of the breach simulation debug command, run as Alex, against fixed
 * results for an open platform, a walled-in player, obsidian walls, thick dirt, spawn protection
 * and a disabled config. Each case builds its terrain around Alex with fill commands through
 * simulateOnPlatform and compares the first reply line. The expected numbers, nodes visited
 * included, are exact, so any change to the search order or its costs changes them. start sets
 * Alex's threat to 80 before any simulation runs.
 */
package com.cymerel.threatdirector.breach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class BreachSimulationTest {
    private static final String SIMULATE = "threatdirector debug breach simulate";

    @TempDir
    Path runDirectory;

    /** Alex stands on a platform of the given block at 1000 100 1000; the simulation starts 4 blocks east. */
    private static String simulateOnPlatform(StandIn game, String platform, String... lines) {
        game.run("tp Alex 1000 100 1000");
        // An 8 by 7 floor one block below Alex, from x 997 to 1004 and z 997 to 1003, so the start
        // 4 blocks east at x 1004 still stands on it.
        game.run("fill 997 99 997 1004 99 1003 " + platform);
        // Extra commands run after the floor so they can wall in or carve on top of it.
        for (String line : lines) game.run(line);
        // Run as Alex, so his position is the target; only the first reply line is compared.
        return game.runAs("Alex", SIMULATE).get(0);
    }

    private static StandIn start(Path runDirectory) {
        StandIn game = TestGame.start(runDirectory, List.of("Alex"), "Alex");
        game.run("op Alex");
        game.run("threatdirector threat set 80 Alex");
        return game;
    }

    @Test
    void aWalledInPlayerGetsAPlanThatDiffersFromOneInTheOpen() {
        StandIn game = start(runDirectory);
        try {
            assertEquals("[Alex] Breach simulation: NO_BREACH_REQUIRED (normal_route_available); blocks to break: 0, "
                    + "cost: 0, protection: SAFE, safe: yes, nodes visited: 10", simulateOnPlatform(game, "dirt"));
            // A hollow dirt box from 999 to 1001 and y 99 to 102 shuts Alex in behind one-block
            // walls; the plan breaks 2 blocks at cost 2250.
            assertEquals("[Alex] Breach simulation: WOULD_BREACH (bounded_route_opened); blocks to break: 2, "
                    + "cost: 2250, protection: SAFE, safe: yes, nodes visited: 41",
                    simulateOnPlatform(game, "dirt", "fill 999 99 999 1001 102 1001 dirt hollow"));
        } finally {
            game.stop();
        }
    }

    @Test
    void blockedProtectedAndUnreachableTargetsGetNoPlan() throws Exception {
        StandIn game = start(runDirectory);
        try {
            // Obsidian walls on an obsidian floor leave no route, and hardness_forbidden is given
            // as the reason.
            assertEquals("[Alex] Breach simulation: NO_ROUTE (hardness_forbidden); blocks to break: 0, cost: 0, "
                    + "protection: SAFE, safe: no, nodes visited: 40",
                    simulateOnPlatform(game, "obsidian", "fill 999 99 999 1001 102 1001 obsidian hollow"));
            // Two layers of dirt need four breaks, over the plan's limit of two.
            assertEquals("[Alex] Breach simulation: NO_ROUTE (block_count_budget_exceeded); blocks to break: 0, cost: 0, "
                    + "protection: SAFE, safe: no, nodes visited: 674",
                    simulateOnPlatform(game, "dirt", "fill 998 100 998 1002 102 1002 dirt", "fill 1000 100 1000 1000 101 1000 air"));
            // At 100 64 -100 the target is under spawn protection, so the plan is denied before
            // any node is visited.
            game.run("tp Alex 100 64 -100");
            assertEquals("[Alex] Breach simulation: DENIED (target_spawn_protected); blocks to break: 0, cost: 0, "
                    + "protection: PROTECTED, safe: no, nodes visited: 0", game.runAs("Alex", SIMULATE).get(0));

            // The match includes the comment that follows the enabled flag, so only the flag in
            // front of that comment flips; if that comment text changes, the replace finds nothing
            // and the last assertion fails.
            TestGame.editConfig(game, text -> text.replace("\"enabled\": true,\n      // Distance in blocks: max ray",
                    "\"enabled\": false,\n      // Distance in blocks: max ray"));
            // With the feature off, the command answers with a single line and no report.
            assertEquals(List.of("[Alex] Breach simulation is disabled in the config."), game.runAs("Alex", SIMULATE));
        } finally {
            TestGame.stop(game);
        }
    }
}
