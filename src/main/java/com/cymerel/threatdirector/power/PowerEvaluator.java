/*
 * Scorer contract: a unique id, a priority (default 1000) and contributions.
 */
package com.cymerel.threatdirector.power;

import java.util.List;

public interface PowerEvaluator {
    String id();
    default int priority() { return 1000; }
    List<PowerContribution> evaluate(PlayerPowerSnapshot snapshot);
}
