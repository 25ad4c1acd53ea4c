/*
 * Result of escape scoring: the best two directions, their scores and the probe calls spent.
 */
package com.cymerel.threatdirector.tactical;

public record EscapeRoutePrediction(Vec2 primary, double primaryConfidence, Vec2 secondary,
                                    double secondaryConfidence, int operationsUsed) { }
