package com.cymerel.threatdirector.config;

import java.util.List;

/**
 * Thrown when a config fails validation. Its message lists every violation, in the order
 * ConfigValidator reported them.
 */
public final class ConfigValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConfigValidationException(List<String> violations) {
        // For example, two violations give "Config rejected (2 problems): a; b".
        super(message(violations));
    }

    private static String message(List<String> violations) {
        return "Config rejected (" + violations.size()
                + (violations.size() == 1 ? " problem): " : " problems): ")
                + String.join("; ", violations);
    }
}
