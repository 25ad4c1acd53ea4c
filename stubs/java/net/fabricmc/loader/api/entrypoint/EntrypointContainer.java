// Stand-in for Fabric Loader's EntrypointContainer: one entrypoint and the mod that provides it; the instance is made on first getEntrypoint().
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public interface EntrypointContainer<T> {
    /** Throws EntrypointException if the class cannot be loaded, built, or is not of the requested type. */
    T getEntrypoint();

    ModContainer getProvider();
}
