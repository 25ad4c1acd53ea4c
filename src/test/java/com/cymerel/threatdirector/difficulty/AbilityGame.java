package com.cymerel.threatdirector.difficulty;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1297;
import standin.StandIn;

/** A game for the ability tests: hard, Alex's threat forced to 80, Alex at 100 64 100, outside spawn protection. */
public final class AbilityGame {
    private AbilityGame() {
    }

    /** Turns the named config sections off; the edits are pairs of a text in the config file and its replacement. */
    public static StandIn start(Path runDirectory, List<String> sectionsOff, String... edits) throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex"), null);
        TestGame.editConfig(game, config -> {
            // Flips the first "enabled": true after "section": { that comes before any }. A
            // section whose own flag follows a nested object is left on without error, e.g.
            // "traits": { "enabled": true becomes false.
            for (String section : sectionsOff) config = config.replaceFirst("(\"" + section + "\": \\{[^}]*?\"enabled\": )true", "$1false");
            // The edit pairs apply after the sections are turned off, so they can also match text
            // that has already been changed.
            return TestGame.replace(config, edits);
        });
        for (String line : List.of("difficulty hard", "threatdirector threat set 80 Alex", "tp Alex 100 64 100")) game.run(line);
        return game;
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_1297> T summon(StandIn game, String type, double x, double y, double z) {
        // The first reply line ends with the new entity's UUID.
        String reply = game.run("summon " + type + " " + x + " " + y + " " + z).get(0);
        // The cast is unchecked. A caller asking for the wrong type fails only when the result is
        // assigned.
        return (T) game.server().method_30002().method_14190(UUID.fromString(reply.substring(reply.lastIndexOf(' ') + 1)));
    }
}
