/*
 * Holds the tick limits the state machine compares against time spent in each phase; vanillaPlus
 * supplies one fixed set, for example a 6000-tick cooldown.
 */
package com.cymerel.threatdirector.director;

public record EncounterDurations(
        long stalkingMin,
        long stalkingMax,
        long positioningMin,
        long positioningMax,
        long engagingMinBeforeClimax,
        long engagingMax,
        long contactLoss,
        long searchingMax,
        long climaxMax,
        long reliefMin,
        long reliefMax,
        long retreatingMax,
        long cooldown
) {
    public static EncounterDurations vanillaPlus() {
        return new EncounterDurations(200, 800, 100, 400, 400, 2400, 100, 300, 600, 200, 600, 300, 6000);
    }
}
