/*
 * Callback that receives every encounter event the provider emits.
 */
package com.cymerel.threatdirector.api.v1;

@FunctionalInterface
public interface ThreatDirectorEncounterListener {
    void onEncounterEvent(EncounterEvent event);
}
