/*
 * Drives the director's encounters through its debug commands on a two-player StandIn game, and
 * checks phases, refusals and cooldown by parsing the text replies. Each test builds its game
 * through game(), which edits the config text and then sets night, Normal difficulty and Alex's
 * position; the game is stopped in a finally block. Phase and cooldown come from matching the
 * first status line against PHASE and COOLDOWN. managed() finds the director's mobs by
 * MANAGED_TAG, and forceStart retries a start that the planner refused.
 */
package com.cymerel.threatdirector.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class EncounterTest {
    /**
     * Captures the word after "encounter: " in the status line, such as positioning or none;
     * phase() fails the test when the line has no match.
     */
    private static final Pattern PHASE = Pattern.compile("encounter: (\\w+)");
    /**
     * Captures the tick count of the cooldown; cooldown() only ever reads Alex's status line.
     */
    private static final Pattern COOLDOWN = Pattern.compile("cooldown (\\d+) ticks");

    @TempDir
    Path runDirectory;

    @Test
    void forcedStartSpawnsMembersThatRunThroughThePhasesToTheEnd() throws Exception {
        // A longer positioning window than the default 120 ticks lets the members reach their places whatever sides
        // they spawned on, so the encounter always goes on to engage.
        StandIn game = game("\"positioningMaxTicks\": 120", "\"positioningMaxTicks\": 600");
        try {
            // Group 1 holds the member count the reply announces, which is then compared with the
            // tagged mobs actually found in the world.
            Matcher started = Pattern.compile("Encounter \\S+ started with (\\d+) mobs").matcher(forceStart(game, "Alex"));
            assertTrue(started.find());
            List<class_1308> members = managed(game);
            assertEquals(Integer.parseInt(started.group(1)), members.size());
            assertTrue(members.stream().allMatch(mob -> mob.method_5739(game.player("Alex")) < 65.0F));
            Set<String> phases = new LinkedHashSet<>();
            // Starts at 20.0F, so any lower reading of Alex's method_6032 during the run shows the
            // members dealt damage.
            float lowestHealth = 20.0F;
            // Runs at most 3000 ticks and stops once "none" is recorded. Phases are sampled only
            // every 20 ticks, so a phase shorter than 20 ticks can go unrecorded.
            for (int tick = 1; tick <= 3000 && !phases.contains("none"); tick++) {
                game.tick(1);
                lowestHealth = Math.min(lowestHealth, game.player("Alex").method_6032());
                // The LinkedHashSet keeps the phases in the order they were first seen, which is
                // how the failure message prints them.
                if (tick % 20 == 0) phases.add(phase(game, "Alex"));
            }
            assertTrue(phases.containsAll(List.of("positioning", "engaging", "none")), phases.toString());
            assertTrue(lowestHealth < 20.0F);
            // The director's own mobs are discarded at the end, and the player is on cooldown.
            assertTrue(members.stream().allMatch(class_1297::method_31481));
            assertTrue(cooldown(game) > 0);
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void startIsRefusedInSpawnProtectionForAPlayerAlreadyInAnEncounterAndOnPeaceful() throws Exception {
        // Steve stays at spawn, so his first start is refused by spawn protection.
        StandIn game = game();
        try {
            assertEquals(List.of("Could not start an encounter: player is inside spawn protection"),
                    game.run("threatdirector debug start Steve"));
            // Alex is at 300 64 300, outside spawn protection, so this start succeeds and the next
            // request for Alex meets the active encounter.
            forceStart(game, "Alex");
            assertEquals(List.of("Could not start an encounter: player already has an active encounter"),
                    game.run("threatdirector debug start Alex"));
            // Steve is moved off spawn first, so the refusal that follows comes from the
            // difficulty and not from spawn protection.
            game.run("tp Steve -300 64 -300");
            game.run("difficulty peaceful");
            assertEquals(List.of("Could not start an encounter: world difficulty is Peaceful"),
                    game.run("threatdirector debug start Steve"));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void forcedPhaseAndSceneApplyAndCancelOrThePlayersDeathBringRelief() throws Exception {
        StandIn game = game();
        try {
            forceStart(game, "Alex");
            assertEquals(List.of("Encounter phase forced to engaging."), game.run("threatdirector debug phase engaging Alex"));
            // An unknown phase name is answered with a message, not an error, and the forced
            // engaging phase stays in place, as the next check shows.
            assertEquals(List.of("Unknown phase: sideways"), game.run("threatdirector debug phase sideways Alex"));
            game.tick(2);
            assertEquals("engaging", phase(game, "Alex"));
            assertTrue(game.run("threatdirector debug scene climax Alex").get(0).startsWith("Scene climax forced for Alex;"));
            assertEquals("climax", phase(game, "Alex"));
            assertEquals(List.of("The encounter was ended."), game.run("threatdirector debug cancel Alex"));
            assertEquals("relief", phase(game, "Alex"));
            // Every tagged mob must return null from method_5968 once the encounter is cancelled;
            // an empty list also passes.
            assertTrue(managed(game).stream().allMatch(mob -> mob.method_5968() == null));

            game.run("tp Steve -300 64 -300");
            forceStart(game, "Steve");
            // Killing the player ends his encounter in relief, which is read straight away with no
            // ticks in between.
            game.run("kill Steve");
            assertEquals("relief", phase(game, "Steve"));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void automaticScansStartAnEncounterButNotDuringTheCooldownAfterItsEnd() throws Exception {
        // Every scan draws an encounter, and the scan's planner time is the largest allowed.
        StandIn game = game("\"encounterChancePerScan\": 0.06", "\"encounterChancePerScan\": 1.0",
                "\"workBudgetMicrosPerTick\": 20000", "\"workBudgetMicrosPerTick\": 50000");
        try {
            // Forced threat of 90. The scans then get up to 20 × 40 = 800 ticks to draw an
            // encounter, and the loop stops as soon as the phase leaves none.
            game.run("threatdirector threat set 90 Alex");
            for (int scan = 0; scan < 20 && phase(game, "Alex").equals("none"); scan++) game.tick(40);
            assertEquals("stalking", phase(game, "Alex"));

            assertEquals(List.of("Ended 1 active encounters."), game.run("threatdirector debug cancel all"));
            // Waits in 20-tick steps, up to 600 ticks, for the ended encounter to reach none
            // before the cooldown is read.
            for (int i = 0; i < 30 && !phase(game, "Alex").equals("none"); i++) game.tick(20);
            int cooldown = cooldown(game);
            // Over 80 makes the wait of cooldown - 20 ticks longer than 60, which covers at least
            // one 40-tick scan step while the cooldown holds. Because every scan draws an
            // encounter, a phase still at none shows that the cooldown blocked it. For example, a
            // cooldown of 200 waits 180 ticks and leaves 20.
            assertTrue(cooldown > 80, "cooldown " + cooldown);
            game.tick(cooldown - 20);
            assertEquals("none", phase(game, "Alex"));
            // The remaining 20 cooldown ticks run out during these scans, after which a scan
            // starts a new encounter.
            for (int scan = 0; scan < 20 && phase(game, "Alex").equals("none"); scan++) game.tick(40);
            assertEquals("stalking", phase(game, "Alex"));
        } finally {
            TestGame.stop(game);
        }
    }

    /**
     * A night game on Normal with the players at spawn and Alex an operator at 300 64 300, on the default config with
     * the given pairs of text replaced.
     */
    private StandIn game(String... replacements) throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        TestGame.editConfig(game, replacements);
        for (String line : List.of("op Alex", "time set night", "difficulty normal",
                "tp Alex 300 64 300")) {
            game.run(line);
        }
        return game;
    }

    /** A forced start; one refused for the planner's time budget or its attempt cap (a cold JVM, a busy host) is tried again. */
    private static String forceStart(StandIn game, String player) {
        String reply = "";
        // Up to five tries. Each reply must be either a start or the minimum-population refusal,
        // so any other refusal fails the test at once instead of being retried.
        for (int attempt = 0; attempt < 5 && !reply.contains(" started with "); attempt++) {
            reply = game.run("threatdirector debug start " + player).get(0);
            assertTrue(reply.contains(" started with ") || reply.contains("Minimum encounter population was not reached"), reply);
        }
        assertTrue(reply.contains(" started with "), reply);
        return reply;
    }

    private static String phase(StandIn game, String player) {
        Matcher matcher = PHASE.matcher(game.run("threatdirector debug status " + player).get(0));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    private static int cooldown(StandIn game) {
        Matcher matcher = COOLDOWN.matcher(game.run("threatdirector debug status Alex").get(0));
        assertTrue(matcher.find());
        return Integer.parseInt(matcher.group(1));
    }

    private static List<class_1308> managed(StandIn game) {
        // Rebuilt on each call, so the list holds only the tagged mobs present in the world at
        // that moment.
        return game.server().method_30002().entityList().stream()
                .filter(entity -> entity instanceof class_1308 && entity.method_5752().contains(EncounterController.MANAGED_TAG))
                .map(entity -> (class_1308) entity)
                .toList();
    }
}
