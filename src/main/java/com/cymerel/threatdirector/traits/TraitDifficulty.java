/*
 * Maps a numeric difficulty id to a trait tier: 3 and up is HARD, 2 is NORMAL, and anything lower
 * is EASY.
 */
package com.cymerel.threatdirector.traits;

public enum TraitDifficulty {
    EASY,
    NORMAL,
    HARD;

    public static TraitDifficulty fromDifficultyId(int difficultyId) {
        if (difficultyId >= 3) {
            return HARD;
        }
        if (difficultyId == 2) {
            return NORMAL;
        }
        return EASY;
    }
}
