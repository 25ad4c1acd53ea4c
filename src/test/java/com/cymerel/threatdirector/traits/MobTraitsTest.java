/*
 * Checks mob traits by summoning zombies in a StandIn game whose config makes every trait roll
 * succeed and leaves only the named traits enabled. Each zombie's state is then read through data
 * get entity. The tests cover the traits' modifiers and their survival when a mob with the same
 * UUID and tags is added again, and that coward and berserker never come together. They also check
 * that no trait comes while the traits section is off, and that a coward flees and then returns.
 */
package com.cymerel.threatdirector.traits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class MobTraitsTest {
    /**
     * Each of these has an Enabled flag that start() turns off unless the caller names the trait.
     */
    private static final List<String> TRAITS = List.of("coward", "berserker", "leader", "regenerative", "swift", "resilient");

    @TempDir
    Path runDirectory;

    /** Hard difficulty; every monster gets as many traits as it can, of the traits named, and blocks no hit; Alex logging. */
    private StandIn start(String... traits) throws Exception {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        TestGame.editConfig(game, config -> {
            // String.replace only matches the exact default text; where the default differs, that
            // setting stays as it was and no error is raised.
            String text = config.replace("\"anyTraitChance\": 0.14", "\"anyTraitChance\": 1.0")
                    .replace("\"secondTraitChance\": 0.22", "\"secondTraitChance\": 1.0").replace("\"thirdTraitChance\": 0.05", "\"thirdTraitChance\": 1.0")
                    .replace("\"shieldBlockingEnabled\": true", "\"shieldBlockingEnabled\": false");
            for (String trait : TRAITS) {
                if (!List.of(traits).contains(trait)) text = text.replace("\"" + trait + "Enabled\": true", "\"" + trait + "Enabled\": false");
            }
            return text;
        });
        // Steve is moved to 100 64 100, away from the summon spots near the origin.
        for (String line : List.of("difficulty hard", "op Alex", "tp Steve 100 64 100")) game.run(line);
        // Alex turns on chat logging, so trait events such as coward_flee show up in the game's
        // output.
        game.runAs("Alex", "threatdirector logging on");
        return game;
    }

    private static String summon(StandIn game, int x, int z) {
        // Takes the first reply line starting with "Summoned" and strips everything up to its last
        // space, which leaves the id.
        return game.run("summon zombie " + x + " 64 " + z).stream().filter(l -> l.startsWith("Summoned")).findFirst().orElseThrow().replaceAll(".* ", "");
    }

    private static String describe(StandIn game, String uuid) { return String.join("\n", game.run("data get entity " + uuid)); }

    @Test
    void aLoadedMonsterGetsTraitsAndTheirModifiersAndKeepsThemWhenItLoadsAgain() throws Exception {
        StandIn game = start("swift", "resilient");
        try {
            String zombie = summon(game, 10, 10);
            // Two ticks pass before the state is read, so the traits and their modifiers are in
            // place.
            game.tick(2);
            String state = describe(game, zombie);
            assertTrue(state.contains("threatdirector.trait.swift") && state.contains("threatdirector.trait.resilient"), state);
            // Each modifier entry holds its name, an operation field and the amount: 0.11 speed
            // for swift, and 3.0 armor and 0.18 knockback resistance for resilient.
            assertTrue(state.contains("movement_speed modifiers: [Threat Director swift speed field_6331 0.11"), state);
            assertTrue(state.contains("armor modifiers: [Threat Director resilient armor field_6328 3.0"), state);
            assertTrue(state.contains("knockback_resistance modifiers: [Threat Director resilient knockback resistance field_6328 0.18"), state);

            // The same mob loads again, now that only cowards are rolled: it keeps its traits.
            TestGame.editConfig(game, text -> text.replace("\"cowardEnabled\": false", "\"cowardEnabled\": true")
                    .replace("\"swiftEnabled\": true", "\"swiftEnabled\": false").replace("\"resilientEnabled\": true", "\"resilientEnabled\": false"));
            class_3218 world = game.server().method_30002();
            class_1297 old = world.method_14190(UUID.fromString(zombie));
            old.method_31472();
            // The fresh zombie gets the old one's method_5667 value, every tag from method_5752
            // and the same position, so describe() still finds it by the same id.
            class_1308 loaded = class_1299.field_6051.method_5883(world);
            loaded.method_5826(old.method_5667());
            old.method_5752().forEach(loaded::method_5780);
            loaded.method_5814(10, 64, 10);
            world.method_8649(loaded);
            game.tick(2);
            // Everything after "tags: " must match the earlier state. So with only coward now
            // enabled, the re-added mob gains no trait and loses none.
            assertEquals(state.replaceAll("(?s).*tags: ", ""), describe(game, zombie).replaceAll("(?s).*tags: ", ""));
            // Checked on its own because the comparison above only covers the text after the tags.
            assertTrue(describe(game, zombie).contains("Threat Director resilient armor"), describe(game, zombie));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void incompatibleTraitsNeverTogetherAndNoneWhileTraitsAreOff() throws Exception {
        StandIn game = start("coward", "berserker");
        try {
            // Six zombies, three blocks apart. Every roll succeeds, so each one must carry exactly
            // one of coward and berserker; the != on the two booleans fails on both and on
            // neither.
            for (int i = 0; i < 6; i++) {
                String state = describe(game, summon(game, 3 * i, 10));
                assertTrue(state.contains("threatdirector.trait.coward") != state.contains("threatdirector.trait.berserker"), state);
            }
            // Only matches the enabled flag that comes right after "traits": { and a comment line,
            // so only that section's main switch is turned off.
            TestGame.editConfig(game, text -> text.replaceFirst("(\"traits\": \\{\\s*//[^\\n]*\\n\\s*\"enabled\": )true", "$1false"));
            assertFalse(describe(game, summon(game, 0, 14)).contains("threatdirector.trait"));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void aCowardFleesAtLowHealthAndStopsWhenItRecovers() throws Exception {
        StandIn game = start("coward");
        try {
            String uuid = summon(game, 4, 0);
            class_1308 coward = (class_1308) game.server().method_30002().method_14190(UUID.fromString(uuid));
            // Waits up to 200 ticks for the coward's method_5739 value against Alex to fall to 1.5
            // or below.
            for (int i = 0; i < 200 && coward.method_5739(game.player("Alex")) > 1.5; i++) game.tick(1);
            assertTrue(coward.method_5739(game.player("Alex")) <= 1.5, "it came to Alex");
            game.run("damage " + uuid + " 16 by Alex");
            game.tick(60);
            float fled = coward.method_5739(game.player("Alex"));
            // After 60 ticks the value must be over 6, and the logged output must contain the
            // coward_flee event.
            assertTrue(fled > 6, "it ran " + fled + " blocks from Alex");
            assertTrue(game.output().stream().anyMatch(l -> l.contains("traits.coward_flee")));
            // Set back to 20.0F through method_6033. Within 40 ticks its value against Alex must
            // then drop at least 3 below where it fled to.
            coward.method_6033(20.0F);
            game.tick(40);
            assertTrue(coward.method_5739(game.player("Alex")) < fled - 3, "it comes back");
        } finally {
            TestGame.stop(game);
        }
    }
}
