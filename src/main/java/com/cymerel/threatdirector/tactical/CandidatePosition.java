/*
 * Immutable result of scoring one terrain position for a sector, with its total score and the
 * component qualities behind it.
 */
package com.cymerel.threatdirector.tactical;

public record CandidatePosition(BlockPoint position, TacticalSector sector, int score, double pathQuality,
                                double separation, double lineOrRouteQuality, double coverQuality) { }
