package com.cymerel.threatdirector.compatibility;

/** Decision after consulting optional host claim/protection systems. */
public enum ClaimProtectionStatus {
    PROTECTED,
    UNPROTECTED,
    UNKNOWN;

    /**
     * UNKNOWN is deliberately refused along with PROTECTED.
     */
    public boolean permitsDestructiveMobAction() {
        return this == UNPROTECTED;
    }
}
