/*
 * Decides for each online player whether the threat HUD is shown and pushes updates through
 * ThreatHudNetwork. lastVisible tracks who last received a visible update, so hide packets go only
 * to those players. Opt-in and opt-out live in two in-memory sets that setEnabled keeps mutually
 * exclusive. Display requires no opt-out plus operator default or explicit opt-in, and is refused
 * when method_7325() is true. The static presentation helpers build title, progress and colour
 * from the same clamped intensity used for packets.
 */
package com.cymerel.threatdirector.server;

import com.cymerel.threatdirector.encounter.EncounterController;
import com.cymerel.threatdirector.encounter.EncounterManager;
import com.cymerel.threatdirector.power.IntensityBand;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1259;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Syncs the compact aggregate HUD to players, with per-player opt-out. */
public final class ThreatHudService implements AutoCloseable {
    private final Set<UUID> explicitlyEnabled = new HashSet<>();
    private final Set<UUID> hiddenPlayers = new HashSet<>();
    /**
     * Players whose last visible packet was sent successfully; it is pruned of offline players
     * after each sync.
     */
    private final Set<UUID> lastVisible = new HashSet<>();

    /**
     * A player who should not see the HUD gets a single hide packet only if lastVisible held them;
     * later syncs send that player nothing.
     */
    public void sync(MinecraftServer server, PlayerObservationService observations, EncounterManager encounters,
            Predicate<class_3222> operatorSeesByDefault) {
        Set<UUID> onlinePlayers = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID playerId = player.method_5667();
            onlinePlayers.add(playerId);
            boolean operator = operatorSeesByDefault.test(player);
            boolean display = shouldDisplay(operator, player.method_7325(),
                    explicitlyEnabled.contains(playerId), !hiddenPlayers.contains(playerId));
            if (!display) {
                if (lastVisible.remove(playerId)) {
                    ThreatHudNetwork.send(player, false, 0F, 0);
                }
                continue;
            }
            // The player's own state is used unless encounters.forPlayer returns an encounter, in
            // which case that encounter's target player's state is shown instead.
            PlayerDirectorState displayState = observations.state(playerId);
            EncounterController encounter = encounters.forPlayer(playerId).orElse(null);
            if (encounter != null) {
                displayState = observations.state(encounter.targetPlayerId());
            }
            syncPlayer(player, displayState);
        }
        // Players who went offline are dropped here, so a rejoining player counts as not shown.
        lastVisible.removeIf(playerId -> !onlinePlayers.contains(playerId));
    }

    private void syncPlayer(class_3222 player, PlayerDirectorState state) {
        // Intensity is clamped to 0..100, with NaN or infinite values becoming 0, then scaled to
        // 0..1: 150 gives 1.0 and 42 gives 0.42.
        double intensity = Double.isFinite(state.intensity()) ? Math.max(0D, Math.min(100D, state.intensity())) : 0D;
        boolean sent = ThreatHudNetwork.send(player, true, (float)(intensity / 100D), colorId(state.band()));
        // Only a successful send marks the player visible, so a player who cannot receive the
        // channel is never sent a hide packet later.
        if (sent) {
            lastVisible.add(player.method_5667());
        }
    }

    /**
     * Drops all preferences and visibility without sending any packets; close() uses this.
     */
    public void clear() {
        explicitlyEnabled.clear();
        hiddenPlayers.clear();
        lastVisible.clear();
    }

    /** Immediately hides the HUD for every player currently shown it; preferences are kept. */
    public void clear(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (lastVisible.contains(player.method_5667())) {
                ThreatHudNetwork.send(player, false, 0F, 0);
            }
        }
        // Cleared after the loop so that offline players still in lastVisible are forgotten as
        // well.
        lastVisible.clear();
    }

    /** Stores an in-memory, explicit opt-in or opt-out for the player. */
    public void setEnabled(UUID playerId, boolean enabled) {
        if (enabled) {
            explicitlyEnabled.add(playerId);
            hiddenPlayers.remove(playerId);
        } else {
            explicitlyEnabled.remove(playerId);
            hiddenPlayers.add(playerId);
        }
    }

    /** Returns only whether the player has not opted out. */
    public boolean isEnabled(UUID playerId) {
        return !hiddenPlayers.contains(playerId);
    }

    /** A player's effective display preference; operators see it unless they opted out. */
    public boolean isEnabled(UUID playerId, boolean operator) {
        return !hiddenPlayers.contains(playerId) && (operator || explicitlyEnabled.contains(playerId));
    }

    /**
     * Spectator always wins: true, false, false, true gives true, while any call with spectator
     * true gives false.
     */
    static boolean shouldDisplay(boolean operator, boolean spectator, boolean explicitlyEnabled,
            boolean preferenceEnabled) {
        return !spectator && preferenceEnabled && (operator || explicitlyEnabled);
    }

    /**
     * Treats the player as not explicitly opted in, so only operators can pass.
     */
    static boolean shouldDisplay(boolean operator, boolean spectator, boolean preferenceEnabled) {
        return shouldDisplay(operator, spectator, false, preferenceEnabled);
    }

    static HudPresentation presentation(PlayerDirectorState state) {
        return presentation(state, false);
    }

    /**
     * Title is THREAT, the rounded clamped percent and the band label, with FORCED appended for an
     * intensity override and GROUP when requested; 67.5 in HIGH with an override gives THREAT 68%
     * - HIGH - FORCED.
     */
    static HudPresentation presentation(PlayerDirectorState state, boolean groupThreat) {
        double intensity = Double.isFinite(state.intensity()) ? Math.max(0D, Math.min(100D, state.intensity())) : 0D;
        String suffix = state.hasIntensityOverride() ? " - FORCED" : "";
        if (groupThreat) {
            suffix += " - GROUP";
        }
        String title = "THREAT " + Math.round(intensity) + "% - " + label(state.band()) + suffix;
        return new HudPresentation((float)(intensity / 100D), title, color(state.band()));
    }

    private static String label(IntensityBand band) {
        return switch (band) {
            case LOW -> "LOW";
            case TACTICAL -> "TACTICAL";
            case HIGH -> "HIGH";
            case EXTREME -> "EXTREME";
        };
    }

    private static class_1259.class_1260 color(IntensityBand band) {
        return switch (band) {
            case LOW -> class_1259.class_1260.field_5785;
            case TACTICAL -> class_1259.class_1260.field_5782;
            case HIGH -> class_1259.class_1260.field_5784;
            case EXTREME -> class_1259.class_1260.field_5783;
        };
    }

    /**
     * Colour ids for packets follow the same LOW to EXTREME order as color(), so the receiving
     * side must map 0 to 3 the same way.
     */
    private static int colorId(IntensityBand band) {
        return switch (band) {
            case LOW -> 0;
            case TACTICAL -> 1;
            case HIGH -> 2;
            case EXTREME -> 3;
        };
    }

    /**
     * Forgets preferences and visibility without sending hide packets; only clear(server) notifies
     * players.
     */
    @Override
    public void close() {
        clear();
    }

    record HudPresentation(float progress, String title, class_1259.class_1260 color) {
    }
}
