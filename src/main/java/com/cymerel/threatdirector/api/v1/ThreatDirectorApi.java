/*
 * Version 1 contract for other mods to read a player's threat, start, steer, inspect and cancel
 * encounters, and receive encounter events through registered listeners.
 */
package com.cymerel.threatdirector.api.v1;

import java.util.Optional;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

public interface ThreatDirectorApi {
    String ENTRYPOINT_KEY = "threatdirector-api-v1";
    int API_VERSION = 1;

    int apiVersion();
    /**
     * When false, the encounter and threat calls return empty or false, and lastError explains
     * why.
     */
    boolean isAvailable();
    Optional<String> lastError();
    Optional<ThreatSnapshot> getThreat(class_3222 player);
    Optional<EncounterHandle> requestEncounter(class_3218 level, EncounterRequest request);
    boolean updateEncounter(EncounterHandle handle, EncounterUpdate update);
    boolean cancelEncounter(EncounterHandle handle, EncounterEndReason reason);
    Optional<EncounterSnapshot> inspectEncounter(EncounterHandle handle);
    void registerEncounterListener(ThreatDirectorEncounterListener listener);
    void unregisterEncounterListener(ThreatDirectorEncounterListener listener);
}
