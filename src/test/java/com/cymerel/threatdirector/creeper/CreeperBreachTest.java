/*
 * Tests how a creeper deals with a walled-in player: a live run in which the creeper dies and the
 * wall block on its side is gone, and direct calls to CreeperBreachCoordinator.directive that
 * check which creeper is designated and which wall block it is given. Both tests start an
 * AbilityGame with the awareness and traits sections off. Only one creeper is designated for Alex
 * at a time; designation passes to the other creeper when the first is killed, and is withheld
 * when mobGriefing is off or the threat drops to 10.
 */
package com.cymerel.threatdirector.creeper;

import static com.cymerel.threatdirector.difficulty.AbilityGame.summon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import com.cymerel.threatdirector.difficulty.AbilityGame;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_1548;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class CreeperBreachTest {
    /**
     * A hollow dirt box from 97 to 103 on x and z and 63 to 66 in height around Alex at 100 64
     * 100, so each wall is one block thick and three blocks from him.
     */
    private static final String SHELTER = "fill 97 63 97 103 66 103 dirt hollow";

    @TempDir
    Path runDirectory;

    @Test
    void creeperWhoseTargetIsWalledInWalksToTheWallAndBlowsItOpen() throws Exception {
        StandIn game = AbilityGame.start(runDirectory, List.of("awareness", "traits"));
        try {
            class_1548 creeper = summon(game, "creeper", 112, 64, 100);
            // Ticks at most 300 times until method_5968 is set, so the test cannot hang.
            for (int i = 0; i < 300 && creeper.method_5968() == null; i++) game.tick(1);
            assertEquals(game.player("Alex"), creeper.method_5968());
            game.run(SHELTER);
            // The shelter goes up only after the creeper has Alex; it then gets up to 600 ticks
            // until method_5805 turns false.
            for (int i = 0; i < 600 && creeper.method_5805(); i++) game.tick(1);
            assertFalse(creeper.method_5805());
            // The east wall block at 103 64 100, facing the creeper that came from x 112, is gone
            // while the south block at 100 64 103 still stands.
            assertEquals(List.of("Test failed"), game.run("execute if block 103 64 100 dirt"));
            assertEquals(List.of("Test passed"), game.run("execute if block 100 64 103 dirt"));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void oneCreeperIsDesignatedPerPlayerAnotherTakesOverWhenItDiesAndNoneWithoutGriefingOrThreat() throws Exception {
        StandIn game = AbilityGame.start(runDirectory, List.of("awareness", "traits"));
        try {
            class_3222 alex = game.player("Alex");
            class_3218 world = game.server().method_30002();
            game.run(SHELTER);
            class_1548 first = summon(game, "creeper", 110, 64, 100);
            class_1548 second = summon(game, "creeper", 100, 64, 110);
            // Both creepers are given Alex through method_5980 directly instead of waiting for
            // them to find him.
            first.method_5980(alex);
            second.method_5980(alex);
            CreeperBreachCoordinator.Directive owner = CreeperBreachCoordinator.directive(world, first, alex);
            assertTrue(owner.designated());
            // The first creeper, at x 110, is given the east wall block at x 103, level with Alex.
            assertEquals(new class_2338(103, 64, 100), owner.wallPosition());
            assertFalse(CreeperBreachCoordinator.directive(world, second, alex).designated());

            game.run("kill " + first.method_5845());
            CreeperBreachCoordinator.Directive next = CreeperBreachCoordinator.directive(world, second, alex);
            assertTrue(next.designated());
            // The second creeper, summoned at z 110, takes over and is given the south wall block
            // at z 103.
            assertEquals(new class_2338(100, 64, 103), next.wallPosition());

            game.run("gamerule mobGriefing false");
            // Griefing is turned back on before the threat check so that each check fails on a
            // single condition.
            assertFalse(CreeperBreachCoordinator.directive(world, second, alex).designated());
            game.run("gamerule mobGriefing true");
            game.run("threatdirector threat set 10 Alex");
            assertFalse(CreeperBreachCoordinator.directive(world, second, alex).designated());
        } finally {
            TestGame.stop(game);
        }
    }
}
