/*
 * Exercises the encounter API as another mod sees it: the API object is fetched through the loader
 * entrypoint, and a listener collects every EncounterEvent it reports. Each test starts a game,
 * registers the listener, and unregisters it before stopping. One test runs an encounter from
 * request to cancellation, checking the threat snapshot, the phase shown by inspection and the
 * order of events; the other checks refusals while the runtime is stopped, for an ineligible
 * player and for unknown handles.
 */
package com.cymerel.threatdirector.api.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cymerel.threatdirector.TestGame;
import com.cymerel.threatdirector.ThreatDirectorMod;
import com.cymerel.threatdirector.server.PlayerDirectorState;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandIn;

class ThreatDirectorApiTest {
    @TempDir
    Path runDirectory;

    /**
     * Filled by the listener and read by the assertions; it is cleared before each request
     * attempt, so only that attempt's events are counted.
     */
    private final List<EncounterEvent> events = new ArrayList<>();
    /**
     * Kept in a field so that the same listener object is passed both to register and to
     * unregister.
     */
    private final ThreatDirectorEncounterListener listener = events::add;
    // Looked up as another mod would, through the entrypoint.
    private final ThreatDirectorApi api = FabricLoader.getInstance()
            .getEntrypoints(ThreatDirectorApi.ENTRYPOINT_KEY, ThreatDirectorApi.class).get(0);

    private StandIn start() {
        StandIn game = TestGame.start(runDirectory, List.of("Alex", "Steve"), "Alex");
        api.registerEncounterListener(listener);
        return game;
    }

    /**
     * Unlike TestGame.stop, this leaves the config file in place; neither test here edits it.
     */
    private void stop(StandIn game) {
        api.unregisterEncounterListener(listener);
        game.stop();
    }

    /**
     * Each call gets a new random request id and targets only the given player; every other field
     * is a fixed value.
     */
    private static EncounterRequest request(class_3222 target) {
        return new EncounterRequest(UUID.randomUUID(), "test_faction", "raid", Set.of(target.method_5667()), "test_region",
                Optional.empty(), Optional.empty(), 0.5, PressureProfile.STANDARD, Set.of(), Set.of(), 12, true, false,
                false, false, new StrategicThreatContext(0.5, 0.5, 0.5, 0.5, 0.5));
    }

    private EncounterEvent lastEvent() {
        return events.get(events.size() - 1);
    }

    @Test
    void anotherModRunsAnEncounterThroughTheEntrypoint() {
        StandIn game = start();
        try {
            assertTrue(api.isAvailable());
            assertEquals(Optional.empty(), api.lastError());
            class_3222 alex = game.player("Alex");
            game.run("time set night");
            game.run("tp Alex 300 64 300");
            // Twelve zombies in a row at z = 330, with x from 294 to 305, 30 blocks from Alex
            // along z.
            for (int i = 0; i < 12; i++) game.run("summon zombie " + (294 + i) + " 64 330");
            game.tick(20);
            ThreatSnapshot threat = api.getThreat(alex).orElseThrow();
            PlayerDirectorState state = ThreatDirectorMod.runtime().orElseThrow().observations().state(alex.method_5667());
            // The API snapshot must equal the runtime's own state for Alex: its intensity as
            // threat and the band's enum name as intensityBand.
            assertEquals(List.of(state.intensity(), state.band().name()), List.of(threat.threat(), threat.intensityBand()));

            // A cold JVM can pass the planner's wall-clock deadline (250 ms) while it loads the
            // population's classes; that request is refused and the next one goes through.
            Optional<EncounterHandle> requested = Optional.empty();
            // At most three attempts; the loop ends at the first request that returns a handle.
            for (int i = 0; i < 3 && requested.isEmpty(); i++) {
                events.clear();
                requested = api.requestEncounter(alex.method_51469(), request(alex));
            }
            // On failure the assertion message carries the API's last error.
            EncounterHandle handle = requested.orElseThrow(() -> new AssertionError(api.lastError()));
            EncounterSnapshot snapshot = api.inspectEncounter(handle).orElseThrow();
            assertEquals(List.of("STALKING", true, "test_faction"), List.of(snapshot.phase(), snapshot.active(), snapshot.factionId()));
            // Ticks one at a time, up to 600 ticks, until at least three events have arrived.
            for (int i = 0; i < 600 && events.size() < 3; i++) game.tick(1);
            assertEquals(List.of(EncounterEventType.ENCOUNTER_ACCEPTED, EncounterEventType.STALKING_STARTED, EncounterEventType.POSITIONING_STARTED),
                    events.stream().limit(3).map(EncounterEvent::type).toList(), events.toString());

            // The debug command forces the engaging phase, and the event must already be the
            // latest one with no tick run in between.
            game.run("threatdirector debug phase engaging Alex");
            assertEquals(EncounterEventType.ENGAGEMENT_STARTED, lastEvent().type());
            assertEquals("ENGAGING", api.inspectEncounter(handle).orElseThrow().phase());

            // Cancelling a live handle returns true and reports an aborted event whose detail is
            // the reason's name; afterwards the handle cannot be inspected.
            assertTrue(api.cancelEncounter(handle, EncounterEndReason.ADMINISTRATIVE));
            assertEquals(List.of(EncounterEventType.ENCOUNTER_ABORTED, "ADMINISTRATIVE"), List.of(lastEvent().type(), lastEvent().detail()));
            assertTrue(events.stream().allMatch(event -> event.handle().equals(handle)));
            assertEquals(Optional.empty(), api.inspectEncounter(handle));
        } finally {
            stop(game);
        }
    }

    @Test
    void refusesWhileStoppedForIneligiblePlayersAndForUnknownHandles() {
        // Before any game has started, the API is unavailable and reports an error.
        assertFalse(api.isAvailable());
        assertTrue(api.lastError().isPresent());
        StandIn game = start();
        try {
            class_3222 steve = game.player("Steve");
            // Steve is refused, and the reason appears both as lastError and as the detail of the
            // first event, a rejection.
            assertEquals(Optional.empty(), api.requestEncounter(steve.method_51469(), request(steve)));
            assertEquals(Optional.of("player is inside spawn protection"), api.lastError());
            assertEquals(List.of(EncounterEventType.ENCOUNTER_REJECTED, "player is inside spawn protection"),
                    List.of(events.get(0).type(), events.get(0).detail()));

            EncounterHandle unknown = new EncounterHandle(UUID.randomUUID(), UUID.randomUUID());
            // A handle made of random ids matches no encounter, so both update and cancel return
            // false.
            assertFalse(api.updateEncounter(unknown, new EncounterUpdate(Optional.empty(), Optional.empty(), Optional.of(true), "")));
            assertFalse(api.cancelEncounter(unknown, EncounterEndReason.ADMINISTRATIVE));
        } finally {
            stop(game);
        }
        // Once stopped, the API is unavailable again and names the stopped runtime as its last
        // error.
        assertFalse(api.isAvailable());
        assertEquals(Optional.of("server runtime is stopped"), api.lastError());
    }
}
