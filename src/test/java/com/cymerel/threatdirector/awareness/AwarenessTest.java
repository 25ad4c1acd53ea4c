/*
 * Checks how zombies sense players by sound. Behind a stone wall at x = 5, a zombie takes Alex as
 * its target only after hearing a block break; sounds out of range, or older than the zombie, are
 * ignored; and no senses are handed out while awareness is off. A pure test maps game event ids to
 * sound types. Each game test runs on hard with only hearing enabled and Alex logging as an
 * operator, and reads each zombie's tags and target from the output of data get entity.
 */
package com.cymerel.threatdirector.awareness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class AwarenessTest {
    @TempDir
    Path runDirectory;

    /** Hard difficulty, every zombie hears and nothing else, Steve far off, Alex logging, a wall at x = 5 between Alex and x = 10. */
    private StandIn start() throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        // Sound chance goes from 0.2 to 1.0, while movement and light chances go to 0, so any
        // zombie that senses Alex has done so by sound.
        TestGame.editConfig(game, "\"hardSoundChance\": 0.2", "\"hardSoundChance\": 1.0", "\"hardMovementChance\": 0.23", "\"hardMovementChance\": 0.0",
                "\"hardLightChance\": 0.14", "\"hardLightChance\": 0.0");
        // The stone fill spans z from -5 to 5 at x = 5 and stands four blocks high, from y 64 to
        // 67.
        for (String line : List.of("difficulty hard", "op Alex", "tp Steve 100 64 100", "fill 5 64 -5 5 67 5 stone")) {
            game.run(line);
        }
        game.runAs("Alex", "threatdirector logging on");
        return game;
    }

    private static String summon(StandIn game, int x) {
        // Keeps the text after the last space of the line beginning Summoned, which is the new
        // zombie's id.
        return game.run("summon zombie " + x + " 64 0").stream().filter(l -> l.startsWith("Summoned")).findFirst().orElseThrow().replaceAll(".* ", "");
    }

    private static String describe(StandIn game, String uuid) { return String.join("\n", game.run("data get entity " + uuid)); }

    @Test
    void aZombieThatHearsAPlayerBreakABlockTakesHimAsTarget() throws Exception {
        StandIn game = start();
        try {
            String zombie = summon(game, 10);
            game.tick(40);
            assertTrue(describe(game, zombie).contains("threatdirector_awareness_sound"), describe(game, zombie));
            // Nothing has been broken yet, so the zombie has the sound tag but no target.
            assertTrue(describe(game, zombie).contains("target: none"), "the wall hides Alex");
            // Breaking the block at 0, 63, 1 with destroy makes the mining sound.
            game.run("setblock 0 63 1 air destroy");
            game.tick(40);
            assertTrue(describe(game, zombie).contains("target: Alex"), describe(game, zombie));
            // Alex's log line must name the mining sound as the stimulus.
            assertTrue(game.output().stream().anyMatch(l -> l.startsWith("[Alex] [Threat Director] awareness.detected") && l.contains("stimulus=sound:mining")));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void gameEventsCountAsTheirSounds() {
        // Ids match with or without the minecraft prefix and in any case, as EXPLODE shows; a step
        // or a null id maps to no sound.
        assertEquals(AwarenessSoundType.MINING, type("minecraft:block_destroy"));
        assertEquals(AwarenessSoundType.EXPLOSION, type("minecraft:EXPLODE"));
        assertEquals(AwarenessSoundType.DOOR, type("block_open"));
        assertEquals(AwarenessSoundType.DOOR, type("block_close"));
        assertEquals(AwarenessSoundType.CONTAINER, type("container_open"));
        assertEquals(AwarenessSoundType.CONTAINER, type("container_close"));
        for (String combat : List.of("entity_damage", "entity_die", "projectile_shoot")) assertEquals(AwarenessSoundType.COMBAT, type(combat));
        assertEquals(Optional.empty(), AwarenessPolicy.classifyGameEvent("minecraft:step"));
        assertEquals(Optional.empty(), AwarenessPolicy.classifyGameEvent(null));
    }

    private static AwarenessSoundType type(String id) { return AwarenessPolicy.classifyGameEvent(id).orElseThrow().type(); }

    @Test
    void soundsOutOfRangeOrExpiredAreIgnored() throws Exception {
        StandIn game = start();
        try {
            // This zombie stands at x = 40, four times as far from the break as the zombie that
            // hears it in the first test.
            String far = summon(game, 40);
            game.run("setblock 0 63 1 air destroy");
            game.tick(90);
            // Summoned 90 ticks after the break, this zombie must not react to it.
            String late = summon(game, 10);
            game.tick(40);
            assertTrue(describe(game, far).contains("target: none"), describe(game, far));
            assertTrue(describe(game, late).contains("target: none"), describe(game, late));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void noSensesWhileAwarenessIsOff() throws Exception {
        StandIn game = start();
        try {
            String hearing = summon(game, 10);
            // The searched text includes the generated comment and its indentation, so it matches
            // only a file written from the defaults.
            TestGame.editConfig(game, "\"awareness\": {\n      // Enables or disables this section without deleting its tuned values.\n      \"enabled\": true",
                    "\"awareness\": {\n      \"enabled\": false");
            String unaware = summon(game, 10);
            // A zombie summoned after awareness is switched off still gets the assigned tag but
            // none of the movement, sound or light tags.
            assertTrue(describe(game, unaware).contains("threatdirector_awareness_assigned"), describe(game, unaware));
            assertTrue(!describe(game, unaware).matches("(?s).*threatdirector_awareness_(movement|sound|light).*"), describe(game, unaware));
            game.run("setblock 0 63 1 air destroy");
            game.tick(40);
            // The zombie summoned before the switch must also ignore the break.
            assertTrue(describe(game, hearing).contains("target: none"), describe(game, hearing));
            assertTrue(describe(game, unaware).contains("target: none"), describe(game, unaware));
        } finally {
            TestGame.stop(game);
        }
    }
}
