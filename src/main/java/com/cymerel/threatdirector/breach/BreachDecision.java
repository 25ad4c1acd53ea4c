/*
 * Outcome categories a breach simulation can return, each chosen by the planner's search or its
 * precondition checks.
 */
package com.cymerel.threatdirector.breach;

public enum BreachDecision {
    WOULD_BREACH,
    NO_BREACH_REQUIRED,
    DENIED,
    NO_ROUTE,
    SEARCH_LIMIT_REACHED
}
