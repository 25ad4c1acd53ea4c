/*
 * Checks that external integrations load only after enableExternalAdapters is switched on and the
 * server restarts, and that a loaded claim service blocks breach plans. The test mod's two
 * entrypoints, one working and one throwing, show up as one loaded and one failed, and only the
 * working one's claim takes effect.
 */
package com.cymerel.threatdirector.compatibility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class IntegrationsTest {
    @TempDir
    Path runDirectory;

    @Test
    void integrationsLoadOnlyWhenAdaptersAreEnabledAndTheirClaimsGuardBreaches() throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex"), "Alex");
        try {
            assertEquals(List.of("Integrations loaded: none; failed: 0; claim mod detected: no"),
                    game.run("threatdirector debug integrations"));
            // The switch is read as the server starts.
            TestGame.editConfig(game, "\"enableExternalAdapters\": false", "\"enableExternalAdapters\": true");
            game.stop();
            // Started in the same run directory, so the edited config is read as the server
            // starts.
            game = StandIn.start(runDirectory, List.of("Alex"), "Alex", line -> {});
            assertEquals(List.of("Integrations loaded: testmod:claims; failed: 1; claim mod detected: no"),
                    game.run("threatdirector debug integrations"));

            // The failing integration's protect-everything service was not kept; the claims one protects x >= 3000.
            game.run("op Alex");
            game.run("threatdirector threat set 80 Alex");
            // x 1000 lies west of the claim boundary at 3000, so a normal route is reported.
            game.run("tp Alex 1000 64 1000");
            assertEquals("[Alex] Breach simulation: NO_BREACH_REQUIRED (normal_route_available); blocks to break: 0, "
                    + "cost: 0, protection: SAFE, safe: yes, nodes visited: 14",
                    game.runAs("Alex", "threatdirector debug breach simulate").get(0));
            // At x 3050 the claim protects the target and the plan is denied with
            // target_claim_protected.
            game.run("tp Alex 3050 64 1000");
            assertEquals("[Alex] Breach simulation: DENIED (target_claim_protected); blocks to break: 0, "
                    + "cost: 0, protection: PROTECTED, safe: no, nodes visited: 0",
                    game.runAs("Alex", "threatdirector debug breach simulate").get(0));
        } finally {
            TestGame.stop(game);
        }
    }
}
