/*
 * Tests the performance governor in two ways. The first uses a StandIn game whose tick-time
 * thresholds are cut so low that every tick counts as slow, and checks the debug readout and its
 * reset. The second feeds hand-made LoadSample values straight into a PerformanceGovernor.
 */
package com.cymerel.threatdirector.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class PerformanceCommandTest {
    @TempDir
    Path runDirectory;

    @Test
    void slowTicksRaiseTheLevelThatTheReadoutShowsAndResetClears() throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex"), null);
        try {
            TestGame.editConfig(game, text -> {
                // Each levelNTickTimeMs becomes 0.00N ms, so level 1 is 0.001 and level 6 is
                // 0.006; the thresholds stay in rising order.
                for (int level = 1; level <= 6; level++) {
                    text = text.replaceFirst("\"level" + level + "TickTimeMs\": [0-9.]+", "\"level" + level + "TickTimeMs\": 0.00" + level);
                }
                return text;
            });
            // Every tick takes longer than 0.006 ms: two samples (ticks 20 and 40) over the top threshold go to level 6.
            game.tick(40);
            String readout = game.run("threatdirector debug performance").get(0);
            // At level 6 the decision interval shows Integer.MAX_VALUE, the candidate limit 0 and
            // no new encounters. The extra check rules out a measured time that printed as 0.00
            // ms.
            assertTrue(readout.matches("Performance level 6 at \\d+\\.\\d\\d ms per tick; decision interval 2147483647 ticks, "
                    + "candidate limit 0, active encounters 0, new encounters allowed: no; planner operations per tick 192, "
                    + "work budget 20000 microseconds per tick") && !readout.contains(" 0.00 ms"), readout);
            assertEquals(List.of("Performance governor reset (was level 6)."), game.run("threatdirector debug performance reset"));
            assertTrue(game.run("threatdirector debug performance").get(0).startsWith("Performance level 0 at "));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void loadSwingingBetweenEmergencyAndHighTickTimesStillDegrades() {
        PerformanceGovernor governor = new PerformanceGovernor();
        for (int sample = 0; sample < 6; sample++) {
            // Six samples, 20 ticks apart from tick 200, alternate between 120.0 and 55.0 in the
            // second argument. The level must still rise above 0 even though the value never stays
            // on one side.
            governor.update(new LoadSample(200 + 20L * sample, sample % 2 == 0 ? 120.0 : 55.0, 0.0, 0.0, 0.0, 0.0));
        }
        assertTrue(governor.level() > 0);
    }
}
