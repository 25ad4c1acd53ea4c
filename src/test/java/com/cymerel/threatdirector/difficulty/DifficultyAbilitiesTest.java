/*
 * Exercises difficulty-driven mob abilities with the awareness and traits sections off: zombie
 * gear and wall breaking, alerts to nearby mobs, shield blocking, spider cobwebs and hatchlings,
 * and an enderman reacting to a hurt zombie. Each test starts an AbilityGame whose config edits
 * raise chances to 1.0 wherever a test needs a certain outcome, then summons mobs at fixed spots
 * around Alex and checks targets, blocks and damage replies. Threat is set to 10 and then back to
 * 80 to show that a behaviour appears only at the higher level.
 */
package com.cymerel.threatdirector.difficulty;

import static com.cymerel.threatdirector.difficulty.AbilityGame.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1549;
import net.minecraft.class_1560;
import net.minecraft.class_1628;
import net.minecraft.class_1642;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class DifficultyAbilitiesTest {
    /** For each tool a hard zombie may get, a block it is suited to break. */
    private static final Map<class_1792, String> WALL_FOR_TOOL = Map.of(class_1802.field_8699, "dirt",
            class_1802.field_8475, "oak_planks", class_1802.field_8371, "oak_leaves", class_1802.field_8403, "stone");
    /** Off: traits and awareness would give mobs targets and flight of their own. */
    private static final List<String> QUIET = List.of("awareness", "traits");

    @TempDir
    Path runDirectory;

    @Test
    void hardZombieGetsGearAndBreaksTheWallToItsTargetOnlyWithGriefing() throws Exception {
        StandIn game = AbilityGame.start(runDirectory, QUIET);
        try {
            game.run("gamerule doMobSpawning false"); // no lightning hordes or reinforcements
            class_1642 zombie = null;
            // Up to 20 zombies are summoned 3 blocks apart along z from 300, keeping the first
            // with a main hand item; every candidate must hold nothing or one of the map's tools,
            // and nothing or field_8255 in the offhand.
            for (int i = 0; i < 20 && zombie == null; i++) {
                class_1642 candidate = summon(game, "zombie", 100, 64, 300 + 3 * i);
                assertTrue(candidate.method_6047().method_7960() || WALL_FOR_TOOL.containsKey(candidate.method_6047().method_7909()));
                assertTrue(candidate.method_6079().method_7960() || candidate.method_6079().method_31574(class_1802.field_8255));
                if (!candidate.method_6047().method_7960()) zombie = candidate;
            }
            assertNotNull(zombie);
            String wall = WALL_FOR_TOOL.get(zombie.method_6047().method_7909());
            // A wall across x 103 from z 97 to 103, three blocks high, standing between Alex and x
            // 107, where the zombie is moved.
            game.run("fill 103 64 97 103 66 103 " + wall);
            game.run("tp " + zombie.method_5845() + " 107 64 100");
            game.run("damage " + zombie.method_5845() + " 1 by Alex");
            game.run("gamerule mobGriefing false");
            // After 200 ticks with mobGriefing off, the wall block level with Alex must still
            // stand.
            game.tick(200);
            assertEquals(List.of("Test passed"), game.run("execute if block 103 64 100 " + wall));
            game.run("gamerule mobGriefing true");
            // Sixty ticks after griefing returns, the block has to be broken, unless the zombie
            // holds the sword.
            game.tick(60);
            // A sword suits cobweb alone, which has no collision to break through, so its leaves stay.
            boolean sword = zombie.method_6047().method_7909() == class_1802.field_8371;
            assertEquals(List.of(sword ? "Test passed" : "Test failed"), game.run("execute if block 103 64 100 " + wall));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void hurtZombieAlertsItsNeighboursOnlyAtActivationThreatAndEasyZombiesGetNoGear() throws Exception {
        StandIn game = AbilityGame.start(runDirectory, QUIET);
        try {
            game.run("gamerule doMobSpawning false");
            class_1642 hurt = summon(game, "zombie", 100, 64, 150);
            class_1642 neighbour = summon(game, "zombie", 102, 64, 150);
            // At threat 10 hurting one zombie leaves its neighbour two blocks away without a
            // target; at 80 the same hit makes Alex its target.
            game.run("threatdirector threat set 10 Alex");
            game.run("damage " + hurt.method_5845() + " 1 by Alex");
            assertNull(neighbour.method_5968());
            game.tick(10);
            game.run("threatdirector threat set 80 Alex");
            game.run("damage " + hurt.method_5845() + " 1 by Alex");
            assertEquals(game.player("Alex"), neighbour.method_5968());

            game.run("difficulty easy");
            // Eight zombies summoned on easy, none of which may hold anything in either hand.
            for (int i = 0; i < 8; i++) {
                class_1642 easy = summon(game, "zombie", 100, 64, 200 + 3 * i);
                assertTrue(easy.method_6047().method_7960() && easy.method_6079().method_7960());
            }
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void shieldBlocksHitsFromTheFrontButNotAnAxeOrShieldBypassingDamage() throws Exception {
        // shieldBlockChance is raised to 1.0 so every blockable hit is blocked, and the axe
        // disable is cut to 40 ticks so the test can wait it out.
        StandIn game = AbilityGame.start(runDirectory, QUIET, "\"shieldBlockChance\": 0.42", "\"shieldBlockChance\": 1.0",
                "\"axeShieldDisableTicks\": 200", "\"axeShieldDisableTicks\": 40");
        try {
            game.run("gamerule doMobSpawning false");
            class_1642 zombie = summon(game, "zombie", 100, 64, 97);
            // Three blocks from Alex at z 97, the zombie is given field_8255 in its field_6171
            // slot.
            zombie.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
            String id = zombie.method_5845();
            // Alex's hit is blocked while damage with no source gets through, so the block depends
            // on there being an attacker.
            assertEquals(List.of("Could not damage minecraft:zombie " + id), game.run("damage " + id + " 4 by Alex"));
            assertEquals(List.of("Applied 4.0 damage to minecraft:zombie " + id), game.run("damage " + id + " 4"));
            // With an iron axe Alex's hit lands, which also starts the 40 tick disable.
            game.run("give Alex iron_axe");
            game.tick(10);
            assertEquals(List.of("Applied 4.0 damage to minecraft:zombie " + id), game.run("damage " + id + " 4 by Alex"));
            // Alex's field_6173 slot is emptied; ten ticks later his bare hit still lands, since
            // 20 ticks is within the 40 tick disable.
            game.player("Alex").method_5673(class_1304.field_6173, class_1799.field_8037);
            game.tick(10);
            assertEquals(List.of("Applied 4.0 damage to minecraft:zombie " + id), game.run("damage " + id + " 4 by Alex"));
            game.tick(30); // the axe's disable runs out and the shield is raised at its target again
            // 10 + 10 + 30 = 50 ticks have passed since the axe hit, past the 40 tick disable, so
            // method_6115 must be true again.
            assertTrue(zombie.method_6115());
            // The config edit takes effect within one tick, without a restart.
            TestGame.editConfig(game, "\"shieldBlockingEnabled\": true", "\"shieldBlockingEnabled\": false");
            game.tick(1);
            assertFalse(zombie.method_6115());
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void spiderHitLeavesACobwebAtItsVictimAndItsDeathLeavesHatchlings() throws Exception {
        // Both cobweb chances and the hatchling chance are raised to 1.0 and the count to 3, so
        // the outcome is certain and can be counted.
        StandIn game = AbilityGame.start(runDirectory, QUIET, "\"ordinaryCobwebChanceAtMaximum\": 0.025",
                "\"ordinaryCobwebChanceAtMaximum\": 1.0", "\"ordinaryCobwebChanceAtActivation\": 0.005",
                "\"ordinaryCobwebChanceAtActivation\": 1.0", "\"hatchlingCount\": 1,", "\"hatchlingCount\": 3,",
                "\"hatchlingSpawnChance\": 0.72", "\"hatchlingSpawnChance\": 1.0");
        try {
            class_1628 spider = summon(game, "spider", 104, 64, 100);
            // The spider must carry field_5904 from the moment it is summoned.
            assertTrue(spider.method_6059(class_1294.field_5904));
            // Ticks up to 400 times until Alex's method_6032 drops below 20.0.
            for (int i = 0; i < 400 && game.player("Alex").method_6032() == 20.0F; i++) game.tick(1);
            assertTrue(game.player("Alex").method_6032() < 20.0F);
            // The cobweb must be at Alex's own block, 100 64 100.
            assertEquals(List.of("Test passed"), game.run("execute if block 100 64 100 cobweb"));
            game.run("damage " + spider.method_5845() + " 100 by Alex");
            // Searches a box grown by 3 around the killed spider for class_1549 entities; exactly
            // 3 are expected, each with Alex as its target.
            List<class_1549> hatchlings = game.server().method_30002().method_8390(class_1549.class,
                    spider.method_5829().method_1014(3), e -> true);
            assertEquals(3, hatchlings.size());
            for (class_1549 hatchling : hatchlings) {
                assertEquals(game.player("Alex"), hatchling.method_5968());
                // Spread evenly around the parent, no two share a side.
                for (class_1549 other : hatchlings) assertTrue(hatchling == other || hatchling.method_5739(other) > 1.0F);
            }
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void endermanTurnsOnAPlayerWhoHurtsANearbyZombieAtActivationThreatAndCrouches() throws Exception {
        // allyAlertChance is raised to 1.0 so the enderman reacts on every qualifying hit.
        StandIn game = AbilityGame.start(runDirectory, QUIET, "\"allyAlertChance\": 0.65", "\"allyAlertChance\": 1.0");
        try {
            class_3222 alex = game.player("Alex");
            class_1560 enderman = summon(game, "enderman", 110, 64, 140);
            class_1642 zombie = summon(game, "zombie", 106, 64, 140);
            game.run("threatdirector threat set 10 Alex");
            // At threat 10 the hit on the zombie four blocks away leaves the enderman without a
            // target.
            game.run("damage " + zombie.method_5845() + " 1 by Alex");
            assertNull(enderman.method_5968());
            game.tick(10);
            game.run("threatdirector threat set 80 Alex");
            game.run("damage " + zombie.method_5845() + " 1 by Alex");
            assertEquals(alex, enderman.method_5968());
            game.tick(1);
            // One tick after it has a target, the enderman's method_17682 and method_5751 must
            // equal 1.95 and 1.78.
            assertEquals(1.95F, enderman.method_17682());
            assertEquals(1.78F, enderman.method_5751());
        } finally {
            TestGame.stop(game);
        }
    }
}
