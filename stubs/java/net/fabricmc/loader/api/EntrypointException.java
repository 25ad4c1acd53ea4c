// Stand-in for Fabric Loader's EntrypointException: an entrypoint could not be loaded or built.
package net.fabricmc.loader.api;

public class EntrypointException extends RuntimeException {
    public EntrypointException(String key, String causingMod, Throwable cause) {
        super("Exception while loading entries for entrypoint '" + key + "' provided by '" + causingMod + "'", cause);
    }
}
