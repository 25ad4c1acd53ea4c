/*
 * Drives a two-player game through the Blood Moon calendar and checks what each player sees and
 * can do. Each test calls start, which ops Alex, turns his logging on and ticks once; the later
 * checks look for the blood_moon event keys in the printed output. The helper at sets the clock
 * and returns only the lines printed by the following tick. A day is 24,000 ticks, so day n at n *
 * 24,000 + 1,000 is its morning and at + 13,000 its night. The scheduled night is read again from
 * BloodMoonModule's status whenever it is needed, because skipping nights can move it.
 */
package com.cymerel.threatdirector.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import com.cymerel.threatdirector.config.ConfigAccess;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class BloodMoonTest {
    /**
     * The refusal only Alex sees on his action bar; Steve's sleep attempt is checked without it.
     */
    private static final String REFUSED = "[Alex action bar] The Blood Moon is up. You cannot sleep through it.";

    @TempDir
    Path runDirectory;

    private StandIn start() {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        game.run("op Alex");
        game.run("threatdirector logging on Alex");
        game.tick(1);
        return game;
    }

    private static long scheduledNight(StandIn game) {
        return BloodMoonModule.status(game.server().method_30002()).scheduledNight();
    }

    /** Sets the time, ticks once and returns what the tick printed. */
    private static String at(StandIn game, long time) {
        game.run("time set " + time);
        // Taking the output size first lets the method return just the new lines, so a message
        // printed earlier cannot satisfy a later contains check.
        int before = game.output().size();
        game.tick(1);
        return String.join("\n", game.output().subList(before, game.output().size()));
    }

    @Test
    void theScheduledDayBringsTheOmenItsNightRefusesSleepAndTheNextDayEndsIt() {
        StandIn game = start();
        try {
            long night = scheduledNight(game);
            List<String> omens = ConfigAccess.current().modded().bloodMoon().omenMessages();
            // Picks the omen the schedule would choose from method_8412 of the world, index 0 and
            // the list size, so the test matches whichever message the config lists.
            String omen = omens.get(BloodMoonSchedule.messageIndex(game.server().method_30002().method_8412(), 0, omens.size()));
            String day = at(game, night * 24_000 + 1_000);
            assertTrue(day.contains("[Alex] " + omen), day);
            // Only Alex's output carries the omen; any line for Steve fails the test.
            assertFalse(day.contains("[Steve]"), day);

            assertTrue(at(game, night * 24_000 + 13_000).contains("blood_moon.started"));
            // Both players are refused, but Alex also gets the action bar line, so his reply has
            // two lines and Steve's has one.
            assertEquals(List.of(REFUSED, "Alex could not sleep: field_7531"), game.run("sleep Alex"));
            assertEquals(List.of("Steve could not sleep: field_7531"), game.run("sleep Steve"));

            // The next morning ends the event, and at that night sleeping works again, so the
            // refusal belonged to the Blood Moon night alone.
            assertTrue(at(game, (night + 1) * 24_000 + 1_000).contains("blood_moon.ended"));
            at(game, (night + 1) * 24_000 + 13_000);
            assertEquals(List.of("Alex is sleeping"), game.run("sleep Alex"));
        } finally {
            game.stop();
        }
    }

    @Test
    void missedNightsAreSkippedAndTheCalendarIsReadBackAfterARestart() {
        StandIn game = start();
        long next;
        try {
            // Jumps straight to 13 days past the scheduled one, so the scheduled night passes
            // without being ticked at night.
            long missedDay = scheduledNight(game) + 13;
            String morning = at(game, missedDay * 24_000 + 1_000);
            next = scheduledNight(game);
            // The new night must lie in [missedDay, missedDay + MAXIMUM_INTERVAL_NIGHTS); for a
            // scheduled night of 20, missedDay is 33, so next must be 33 or later and below 33
            // plus the interval.
            assertTrue(next >= missedDay && next < missedDay + BloodMoonSchedule.MAXIMUM_INTERVAL_NIGHTS, next + " for " + missedDay);
            // Skipping past the night must not start the event afterwards.
            assertFalse(morning.contains("blood_moon.started"), morning);
        } finally {
            game.stop();
        }
        // The calendar file must exist after stop, and a second start in the same run directory
        // must read back the same night.
        assertTrue(Files.exists(runDirectory.resolve("world/data/threatdirector_blood_moon.json")));
        game = start();
        try {
            assertEquals(next, scheduledNight(game));
        } finally {
            game.stop();
        }
    }
}
