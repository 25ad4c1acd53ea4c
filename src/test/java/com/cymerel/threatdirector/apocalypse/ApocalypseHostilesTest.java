/*
 * Tests the skeleton and witch behaviour of the apocalypse module in running games, plus one pure
 * aim calculation. Each game test sets a difficulty and a threat for Alex and moves Steve to 40,
 * 64, 40. Tests that edit the config stop through TestGame so the defaults come back; the others
 * call the game's own stop. Arrows are found by comparing the world's entity list tick by tick,
 * and summoned entities are looked up by the id at the end of the summon output.
 */
package com.cymerel.threatdirector.apocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1667;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class ApocalypseHostilesTest {
    @TempDir
    Path runDirectory;

    @Test
    void skeletonAtHighThreatShootsATaggedArrowThatHitsAndAfflictsItsTarget() throws Exception {
        StandIn game = start("hard", 80);
        try {
            // Sets hardEffectChance from 0.16 to 1.0 before the skeleton exists, so the later
            // check on Alex's effects does not rest on a partial chance.
            TestGame.editConfig(game, text -> text.replace("\"hardEffectChance\": 0.16", "\"hardEffectChance\": 1.0"));
            game.run("summon skeleton 12 64 0");
            // The first arrow that appears after the summon must carry the enhanced tag.
            assertTrue(nextArrow(game).method_5752().contains(ApocalypseSkeletonModule.ENHANCED_ARROW_TAG));
            game.tick(10);
            assertTrue(game.player("Alex").method_6032() < 20.0F);
            assertFalse(game.player("Alex").method_6026().isEmpty(), game.run("data get entity Alex").toString());
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void skeletonKeepsItsVanillaShotBelowNormalDifficultyOrActivationThreat() {
        StandIn game = start("easy", 80);
        try {
            // On easy the first skeleton's arrow has no tags; it is then killed, so the next new
            // arrow can only come from the second skeleton.
            String first = uuid(game.run("summon skeleton 12 64 0"));
            assertTrue(nextArrow(game).method_5752().isEmpty());
            game.run("kill " + first);
            // Hard difficulty with threat lowered to 10, so only the threat differs from the
            // tagged case.
            game.run("difficulty hard");
            game.run("threatdirector threat set 10 Alex");
            game.run("summon skeleton 12 64 0");
            assertTrue(nextArrow(game).method_5752().isEmpty());
        } finally {
            game.stop();
        }
    }

    @Test
    void homingSteersOnlyTaggedArrowsTowardTheShootersPlayer() {
        StandIn game = start("hard", 80);
        try {
            class_3218 world = game.server().method_30002();
            // The skeleton is fetched by the id that summon printed and given Alex as its target.
            class_1308 skeleton = (class_1308) world.method_14190(UUID.fromString(uuid(game.run("summon skeleton 12 64 0"))));
            skeleton.method_5980(game.player("Alex"));
            // The two arrows share owner, position and motion and differ only in the tag, so any
            // difference after one tick comes from the tag.
            class_1667 tagged = arrow(world, skeleton);
            tagged.method_5780(ApocalypseSkeletonModule.ENHANCED_ARROW_TAG);
            class_1667 plain = arrow(world, skeleton);
            game.tick(1);
            // After one tick, the tagged arrow's first velocity component must be negative, while
            // the plain arrow's stays exactly 0.
            assertTrue(tagged.method_18798().field_1352 < 0.0, tagged.method_18798().toString());
            assertEquals(0.0, plain.method_18798().field_1352);
        } finally {
            game.stop();
        }
    }

    @Test
    void aimLeadsAMovingTargetOnlyFromTwelveBlocksAtNormalOrHarder() {
        // With 20 as the fifth argument and 0.5 as the last, the expected z is 0.5 × (20 / 1.95) ×
        // 0.65 ≈ 3.33.
        SkeletonCombatPolicy.AimVector far = SkeletonCombatPolicy.solveAim(3, 0, 0, 0, 20, 0, 0, 0, 0, 0.5);
        assertEquals(0.5 * (20 / 1.95) * 0.65, far.z(), 1e-6);
        assertEquals(1.95F, far.speed());
        assertEquals(1.5F, far.divergence());
        // With 5.0 as the last argument the same formula gives about 33.3, yet z must be exactly
        // 8.0, so the lead is capped at 8.
        assertEquals(8.0, SkeletonCombatPolicy.solveAim(3, 0, 0, 0, 20, 0, 0, 0, 0, 5.0).z());
        // At 8 blocks, under the twelve-block threshold, there is no lead at all.
        assertEquals(0.0, SkeletonCombatPolicy.solveAim(3, 0, 0, 0, 8, 0, 0, 0, 0, 0.5).z());
        // With 1 as the first argument instead of 3, there is no lead and the divergence rises
        // from 1.5 to 10.
        SkeletonCombatPolicy.AimVector easy = SkeletonCombatPolicy.solveAim(1, 0, 0, 0, 20, 0, 0, 0, 0, 0.5);
        assertEquals(0.0, easy.z());
        assertEquals(10.0F, easy.divergence());
    }

    @Test
    void witchNearAPlayerAtHighThreatWeakensHimButNotOnEasy() {
        StandIn game = start("hard", 80);
        try {
            String witch = uuid(game.run("summon witch 6 64 0"));
            // Ticks up to 200 times, stopping as soon as Alex has the effect.
            for (int i = 0; i < 200 && !game.player("Alex").method_6059(class_1294.field_5911); i++) game.tick(1);
            assertTrue(game.player("Alex").method_6059(class_1294.field_5911));
            game.run("kill " + witch);
            game.tick(60);
            game.run("difficulty easy");
            game.run("summon witch 6 64 0");
            game.tick(200);
            assertFalse(game.player("Alex").method_6059(class_1294.field_5911));
        } finally {
            game.stop();
        }
    }

    private StandIn start(String difficulty, int threat) {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        game.run("difficulty " + difficulty);
        game.run("threatdirector threat set " + threat + " Alex");
        game.run("tp Steve 40 64 40");
        return game;
    }

    /**
     * Takes the text after the last space of the first output line as the summoned entity's id.
     */
    private static String uuid(List<String> summoned) {
        return summoned.get(0).substring(summoned.get(0).lastIndexOf(' ') + 1);
    }

    /** Ticks until an arrow that was not there before is in the world. */
    private static class_1667 nextArrow(StandIn game) {
        // Entities present before ticking; an arrow missing from this list counts as new.
        List<?> before = game.server().method_30002().entityList();
        for (int i = 0; i < 200; i++) {
            game.tick(1);
            for (Object entity : game.server().method_30002().entityList()) {
                if (entity instanceof class_1667 arrow && !before.contains(arrow)) return arrow;
            }
        }
        // fail always throws; its generic return type lets the call stand as the return value.
        return fail("no arrow was shot");
    }

    /** An arrow of the skeleton's flying along +z, past Alex's side. */
    private static class_1667 arrow(class_3218 world, class_1308 owner) {
        // An arrow owned by the skeleton, at 6, 65, 4 with motion 0, 0, 1.
        class_1667 arrow = new class_1667(class_1299.field_6122, world);
        arrow.setOwner(owner);
        arrow.method_5814(6.0, 65.0, 4.0);
        arrow.method_18800(0.0, 0.0, 1.0);
        world.method_8649(arrow);
        return arrow;
    }
}
