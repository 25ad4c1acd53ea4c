/*
 * Claim states. The planner denies PROTECTED and UNKNOWN, at the target and at each block, and
 * lets every other value pass.
 */
package com.cymerel.threatdirector.breach;

public enum ClaimStatus {
    NO_SYSTEM,
    UNCLAIMED,
    UNPROTECTED,
    PROTECTED,
    UNKNOWN
}
