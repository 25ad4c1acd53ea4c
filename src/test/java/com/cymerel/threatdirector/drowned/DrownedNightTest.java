/*
 * Checks the night abilities drowned are given: a trident, Alex as target and the night swimmer
 * label at threat 80 on hard at night, none of these by day or on easy, and a trident that breaks
 * a ridden boat only when a drowned threw it. Each test calls start, which sets tridentChance to
 * 1.0, then summons drowned in sealed water pockets through drownedUnderground and reads their
 * state from data get entity output. Steve is sent to 40 64 40, far from the drowned near the
 * origin.
 */
package com.cymerel.threatdirector.drowned;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1685;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class DrownedNightTest {
    @TempDir
    Path runDirectory;

    @Test
    void nightDrownedAtHighThreatHoldsATridentAndHuntsTheNearestPlayerWhileSwimming() throws Exception {
        StandIn game = start("night", "hard");
        try {
            String drowned = drownedUnderground(game, 8);
            // The state is read two ticks after summoning.
            game.tick(2);
            String state = String.join("\n", game.run("data get entity " + drowned));
            assertTrue(state.contains("mainhand=1 minecraft:trident"), state);
            assertTrue(state.contains("target: Alex"), state);
            assertTrue(state.contains("Threat Director night swimmer"), state);
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void drownedByDayOrOnEasyGetsNoNightAbilities() throws Exception {
        StandIn game = start("day", "hard");
        try {
            // The daytime drowned at x 8 is summoned before night, and the easy one at x -8 after
            // night and easy are set, so each lacks exactly one required condition.
            String byDay = drownedUnderground(game, 8);
            game.run("time set night");
            game.run("difficulty easy");
            String onEasy = drownedUnderground(game, -8);
            game.tick(2);
            for (String drowned : List.of(byDay, onEasy)) {
                String state = String.join("\n", game.run("data get entity " + drowned));
                // Neither may hold a trident or carry the label, and neither may have a target.
                assertFalse(state.contains("trident") || state.contains("night swimmer"), state);
                assertTrue(state.contains("target: none"), state);
            }
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void tridentBreaksTheRiddenBoatOnlyWhenADrownedThrewIt() throws Exception {
        StandIn game = start("night", "hard");
        try {
            game.run("op Alex");
            game.run("threatdirector logging on Alex");
            // A strip of water from x 4 to 12 and z -2 to 2 at y 63, for the boat and the later
            // drowned at 8 63 0.
            game.run("fill 4 63 -2 12 63 2 water");
            // The boat's id is the last word of the summon reply.
            String boat = game.run("summon boat 2 64 0").get(0).replaceAll(".* ", "");
            game.run("ride Alex mount " + boat);
            class_3218 world = game.server().method_30002();
            // The trident is owned by Steve, not by a drowned; it is placed with method_5814 at 2,
            // 65.5, 6 and given -1.6 along z by method_18800, toward the boat at z 0.
            class_1685 thrown = new class_1685(class_1299.field_6127, world);
            thrown.setOwner(game.player("Steve"));
            thrown.method_5814(2.0, 65.5, 6.0);
            thrown.method_18800(0.0, 0.0, -1.6);
            world.method_8649(thrown);
            game.tick(10);
            // Ten ticks later Alex has been hurt but the boat is still there, since a player threw
            // the trident.
            assertTrue(game.player("Alex").method_6032() < 20.0F);
            // Exactly one line naming a boat at a position means the boat still exists.
            assertEquals(1, game.run("data get entity " + boat).stream().filter(line -> line.contains("minecraft:boat at")).count());
            game.run("summon drowned 8 63 0");
            // The entity from Alex's method_5854 is taken once, before any ticking, and watched
            // for up to 100 ticks through method_5805.
            class_1297 ridden = game.player("Alex").method_5854();
            for (int i = 0; i < 100 && ridden.method_5805(); i++) game.tick(1);
            assertFalse(ridden.method_5805());
            // Alex's logged output must carry the drowned.boat_broken key; logging was turned on
            // at the start of this test.
            assertTrue(game.output().stream().anyMatch(line -> line.startsWith("[Alex]") && line.contains("drowned.boat_broken")), game.output().toString());
        } finally {
            TestGame.stop(game);
        }
    }

    /** Night or day, difficulty, Alex's threat at 80, Steve far away and every drowned given a trident at spawn. */
    private StandIn start(String time, String difficulty) throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        // A tridentChance of 1.0 gives a trident to every drowned spawned in the test.
        TestGame.editConfig(game, "\"tridentChance\": 0.6,", "\"tridentChance\": 1.0,");
        game.run("time set " + time);
        game.run("difficulty " + difficulty);
        game.run("threatdirector threat set 80 Alex");
        game.run("tp Steve 40 64 40");
        return game;
    }

    /** A drowned in two blocks of water shut in the ground, where no one can see it. */
    private static String drownedUnderground(StandIn game, int x) {
        // Two water blocks at y 61 and 62 hold the drowned, which is summoned at the centre of the
        // lower one.
        game.run("setblock " + x + " 61 0 water");
        game.run("setblock " + x + " 62 0 water");
        List<String> summoned = game.run("summon drowned " + x + ".5 61 0.5");
        // The entity id is the last word of the summon reply.
        return summoned.get(0).substring(summoned.get(0).lastIndexOf(' ') + 1);
    }
}
