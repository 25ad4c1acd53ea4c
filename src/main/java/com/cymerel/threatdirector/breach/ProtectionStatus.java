/*
 * Protection classification attached to each plan, chosen by the planner from the failing gate or
 * from the last rejection reason.
 */
package com.cymerel.threatdirector.breach;

public enum ProtectionStatus {
    SAFE,
    PROTECTED,
    UNKNOWN
}
