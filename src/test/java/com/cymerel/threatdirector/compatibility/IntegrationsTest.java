package com.cymerel.threatdirector.compatibility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class IntegrationsTest {
    @TempDir
    Path runDirectory;

    /** Writes the config with the adapters switch and restarts the game so the runtime loads with it. */
    private StandIn restart(StandIn game, boolean adapters) throws Exception {
        Path config = runDirectory.resolve("config/threatdirector.json5");
        Files.deleteIfExists(config);
        game.run("threatdirector debug config reload");
        Files.writeString(config, Files.readString(config).replace("\"enableExternalAdapters\": false",
                "\"enableExternalAdapters\": " + adapters));
        game.run("threatdirector debug config reload");
        game.stop();
        return StandIn.start(runDirectory, List.of("Alex"), "Alex", line -> {});
    }

    @Test
    void integrationsLoadOnlyWhenAdaptersAreEnabledAndTheirClaimsGuardBreaches() throws Exception {
        StandIn game = StandIn.start(runDirectory, List.of("Alex"), "Alex", line -> {});
        try {
            game = restart(game, false);
            assertEquals(List.of("Integrations loaded: none; failed: 0; claim mod detected: no"),
                    game.run("threatdirector debug integrations"));
            game = restart(game, true);
            assertEquals(List.of("Integrations loaded: testmod:claims; failed: 1; claim mod detected: no"),
                    game.run("threatdirector debug integrations"));

            // The failing integration's protect-everything service was not kept; the claims one protects x >= 3000.
            game.run("op Alex");
            game.run("threatdirector threat set 80 Alex");
            game.run("tp Alex 1000 64 1000");
            assertEquals("[Alex] Breach simulation: NO_BREACH_REQUIRED (normal_route_available); blocks to break: 0, "
                    + "cost: 0, protection: SAFE, safe: yes, nodes visited: 14",
                    game.runAs("Alex", "threatdirector debug breach simulate").get(0));
            game.run("tp Alex 3050 64 1000");
            assertEquals("[Alex] Breach simulation: DENIED (target_claim_protected); blocks to break: 0, "
                    + "cost: 0, protection: PROTECTED, safe: no, nodes visited: 0",
                    game.runAs("Alex", "threatdirector debug breach simulate").get(0));
        } finally {
            Files.deleteIfExists(runDirectory.resolve("config/threatdirector.json5"));
            game.run("threatdirector debug config reload");
            game.stop();
        }
    }
}
