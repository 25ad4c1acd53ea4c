package com.cymerel.threatdirector.config;

/**
 * Base balance presets. Only VANILLA_PLUS is supported for now; ConfigValidator rejects the
 * others as not supported by this MVP.
 */
public enum Preset {
    VANILLA_PLUS,
    /**
     * Gson matches the file's preset value against these constant names, so renaming one breaks
     * existing files.
     */
    APOCALYPSE
}
