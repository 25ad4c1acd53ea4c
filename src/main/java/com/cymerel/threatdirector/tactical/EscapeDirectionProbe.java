/*
 * Callback that reports how open, clear, threat-distant and recently used a direction is at a
 * given distance.
 */
package com.cymerel.threatdirector.tactical;

public interface EscapeDirectionProbe {
    EscapeSample sample(Vec2 direction, int distance);

    record EscapeSample(double passable, double clearance, double distanceFromThreats, double recentlyUsed) { }
}
