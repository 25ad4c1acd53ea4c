/*
 * Five strategic factors, each forced into 0..1, that combine into one weighted score.
 */
package com.cymerel.threatdirector.api.v1;

public record StrategicThreatContext(double territorialControl, double militaryStrength, double fortification,
                                     double politicalHostility, double objectiveImportance) {
    public StrategicThreatContext {
        territorialControl = clamp(territorialControl);
        militaryStrength = clamp(militaryStrength);
        fortification = clamp(fortification);
        politicalHostility = clamp(politicalHostility);
        objectiveImportance = clamp(objectiveImportance);
    }

    /**
     * The weights sum to 1.0, so the result stays in 0..1; e.g. all factors at 0.5 give 0.5, and
     * militaryStrength alone at 1 gives 0.25.
     */
    public double combined() {
        return territorialControl * 0.20 + militaryStrength * 0.25 + fortification * 0.15
                + politicalHostility * 0.15 + objectiveImportance * 0.25;
    }

    private static double clamp(double value) {
        // NaN and infinities become 0 instead of being clamped to an edge.
        if (!Double.isFinite(value)) return 0.0;
        return Math.max(0.0, Math.min(1.0, value));
    }
}
