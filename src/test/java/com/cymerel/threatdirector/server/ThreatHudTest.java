/*
 * Checks the threat bar end to end: a forced threat is sent to a client with the mod, and the
 * pixels of the last client frame must show the bar. Colors are read at fixed offsets from a
 * 182-pixel-wide bar centred on the frame's width and measured up from its bottom edge. Other
 * tests hide the bar through the hud command or the config, and check that the pixel changes and
 * that a player without the mod is sent nothing.
 */
package com.cymerel.threatdirector.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_2540;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class ThreatHudTest {
    /**
     * Color the fill must have at a forced threat of 70.
     */
    private static final int HIGH_RED = 0xFFE53935;

    @TempDir
    Path runDirectory;

    private StandIn start() {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        game.run("op Alex");
        return game;
    }

    /** The pixel at the left end of the threat bar's fill, on its middle row. */
    private static int barPixel(StandIn game) {
        BufferedImage frame = game.client().lastFrame();
        // (width - 182) / 2 is the bar's left edge, so this reads one pixel in, on the row 27
        // above the frame's bottom.
        return frame.getRGB((frame.getWidth() - 182) / 2 + 1, frame.getHeight() - 27);
    }

    @Test
    void forcedThreatReachesTheModdedClientAndIsDrawnBelowTheLiftedVanillaBars() {
        StandIn game = start();
        try {
            game.run("threatdirector threat set 70 Alex");
            game.tick(10);
            // Only the last packet is read, and its fields must be read in the order they were
            // written: a boolean, a float, then method_10816's value.
            List<class_2540> packets = game.packetsTo("Alex");
            class_2540 last = packets.get(packets.size() - 1);
            assertTrue(last.readBoolean());
            // A forced threat of 70 arrives as 0.7.
            assertEquals(0.7F, last.readFloat());
            assertEquals(2, last.method_10816());

            BufferedImage frame = game.client().lastFrame();
            int left = (frame.getWidth() - 182) / 2;
            int bottom = frame.getHeight();
            assertEquals(HIGH_RED, barPixel(game));
            // The fill covers left + 125 but not left + 126, which pins its length for a threat of
            // 70.
            assertEquals(HIGH_RED, frame.getRGB(left + 125, bottom - 27));
            assertNotEquals(HIGH_RED, frame.getRGB(left + 126, bottom - 27));
            // The stand-in's experience bar (top row bottom - 29) and health bar (bottom - 39), 8 px higher.
            assertEquals(0xFF80FF20, frame.getRGB(left, bottom - 37));
            assertEquals(0xFFCC2222, frame.getRGB(left, bottom - 47));

            // A packet still on its way when the client disconnects does not bring the bar back.
            game.run("threatdirector threat set 70 Alex");
            game.stop();
            assertNotEquals(HIGH_RED, barPixel(game));
        } finally {
            game.stop();
        }
    }

    @Test
    void hudOffHidesTheBarAndAPlayerWithoutTheModIsSentNothing() {
        StandIn game = start();
        try {
            game.run("op Steve");
            game.run("threatdirector threat set 70 Alex");
            game.run("threatdirector threat set 70 Steve");
            game.tick(10);
            // Steve has op and a forced threat but no mod, so no packet at all reaches him.
            assertEquals(List.of(), game.packetsTo("Steve"));

            assertEquals(List.of("Threat HUD hidden for Alex."), game.run("threatdirector hud off Alex"));
            game.tick(10);
            assertNotEquals(HIGH_RED, barPixel(game));
            assertEquals(List.of("Threat HUD for Alex: hidden"), game.run("threatdirector hud Alex"));
            game.run("threatdirector hud on Alex");
            // A single tick after hud on is enough for the bar to come back.
            game.tick(1);
            assertEquals(HIGH_RED, barPixel(game));
        } finally {
            game.stop();
        }
    }

    @Test
    void hudOnIsRefusedAndTheBarHiddenWhileTheConfigDisablesTheHud() throws Exception {
        StandIn game = start();
        try {
            game.run("threatdirector threat set 70 Alex");
            game.tick(10);
            // The lazy [^}]*? keeps the match inside the hud block, so only that block's enabled
            // flag is changed; $1 puts back the text before the flag.
            TestGame.editConfig(game, text -> text.replaceFirst("(\"hud\": \\{[^}]*?\"enabled\": )true", "$1false"));
            // This refusal follows the config edit with no restart in between.
            assertEquals(List.of("The threat HUD is disabled, or changing it by command is not allowed in the config."),
                    game.run("threatdirector hud on Alex"));
            game.tick(10);
            assertNotEquals(HIGH_RED, barPixel(game));
        } finally {
            TestGame.stop(game);
        }
    }

    @Test
    void withOperatorsSeeByDefaultOffAnOperatorIsShownTheBarOnlyAfterHudOn() throws Exception {
        StandIn game = start();
        try {
            // Alex is op from start(), but with this flag false the forced threat alone does not
            // show him the bar.
            TestGame.editConfig(game, "\"operatorsSeeByDefault\": true", "\"operatorsSeeByDefault\": false");
            game.run("threatdirector threat set 70 Alex");
            game.tick(10);
            assertNotEquals(HIGH_RED, barPixel(game));
            assertEquals(List.of("Threat HUD for Alex: hidden"), game.run("threatdirector hud Alex"));
            game.run("threatdirector hud on Alex");
            game.tick(1);
            assertEquals(HIGH_RED, barPixel(game));
            assertEquals(List.of("Threat HUD for Alex: enabled"), game.run("threatdirector hud Alex"));
        } finally {
            TestGame.stop(game);
        }
    }
}
