package com.cymerel.threatdirector.localization;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Builds translatable texts from the keys in assets/threatdirector/lang. The client or server
 * resolves the key, so players see their own language.
 */
public final class LocalizedText {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private LocalizedText() {
    }

    /**
     * A mutable translatable text for key; args fill its %s placeholders in order.
     */
    public static class_5250 of(String key, Object... args) {
        return class_2561.method_43469(key, args);
    }
}
