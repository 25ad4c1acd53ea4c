// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the classpath for mod ids and entrypoints; gives the run folders.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** Mods the real loader always reports: the game, Java, the loader itself, and the Fabric API the stand-in provides. */
    private static final Set<String> BUILT_IN_MODS = Set.of("minecraft", "java", "fabricloader", "fabric-api");

    /** Found on first use; keyed by mod id, in classpath order. */
    private Map<String, Mod> mods;
    private ClassLoader classLoader;
    /** One instance per mod and class, shared by every entrypoint key that names it. */
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isModLoaded(String id) {
        return BUILT_IN_MODS.contains(id) || mods().containsKey(id);
    }

    /** Builds every entrypoint under the key; after trying them all, throws the first failure with the others suppressed. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        EntrypointException failure = null;
        for (EntrypointContainer<T> container : getEntrypointContainers(key, type)) {
            try {
                result.add(container.getEntrypoint());
            } catch (EntrypointException exception) {
                if (failure == null) {
                    failure = exception;
                } else {
                    failure.addSuppressed(exception);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        return result;
    }

    /** Lists the entrypoints under the key without building them; each is built on its first getEntrypoint(). */
    public synchronized <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> result = new ArrayList<>();
        for (Mod mod : mods().values()) {
            for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
                result.add(new EntrypointContainer<>() {
                    @Override
                    public T getEntrypoint() {
                        return instantiate(key, mod, className, type);
                    }

                    @Override
                    public ModContainer getProvider() {
                        return mod;
                    }
                });
            }
        }
        return result;
    }

    /** The run folder: system property {@code standin.runDir}, default {@code run}. */
    public Path getGameDir() {
        return Path.of(System.getProperty("standin.runDir", "run")).toAbsolutePath().normalize();
    }

    /** {@code <run folder>/config}, created if missing. */
    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException exception) {
            throw new UncheckedIOException("Could not create " + config, exception);
        }
        return config;
    }

    private synchronized <T> T instantiate(String key, Mod mod, String className, Class<T> type) {
        String cacheKey = mod.id() + "/" + className;
        Object instance = instances.get(cacheKey);
        try {
            if (instance == null) {
                Class<?> entrypointClass = Class.forName(className, true, classLoader);
                instance = entrypointClass.getDeclaredConstructor().newInstance();
                instances.put(cacheKey, instance);
            }
            if (!type.isInstance(instance)) {
                throw new ClassCastException(className + " is not a " + type.getName());
            }
            return type.cast(instance);
        } catch (InvocationTargetException exception) {
            throw new EntrypointException(key, mod.id(), exception.getCause());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            throw new EntrypointException(key, mod.id(), exception);
        }
    }

    private Map<String, Mod> mods() {
        if (mods == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = ClassLoader.getSystemClassLoader();
            }
            classLoader = loader;
            Map<String, Mod> found = new LinkedHashMap<>();
            try {
                for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                    Mod mod = readMod(url);
                    // The first copy of an id on the classpath wins.
                    found.putIfAbsent(mod.id(), mod);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not list fabric.mod.json files", exception);
            }
            mods = found;
        }
        return mods;
    }

    private static Mod readMod(URL url) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new IllegalStateException("Malformed fabric.mod.json at " + url, exception);
        }
        // Only the id is required here; Fabric Loader also rejects a fabric.mod.json without a
        // version.
        if (!json.has("id")) {
            throw new IllegalStateException("fabric.mod.json without an id at " + url);
        }
        String id = json.get("id").getAsString();

        // Each entrypoint is a class name, or an object whose "value" is the class name.
        Map<String, List<String>> entrypoints = new HashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classNames = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    // The "adapter" of an object entry is ignored and every class is built by its
                    // no-argument constructor. Fabric Loader's default adapter also accepts
                    // Class::field and Class::method.
                    classNames.add(element.isJsonObject()
                            ? element.getAsJsonObject().get("value").getAsString()
                            : element.getAsString());
                }
                entrypoints.put(entry.getKey(), List.copyOf(classNames));
            }
        }
        return new Mod(id, Map.copyOf(entrypoints));
    }

    private record Mod(String id, Map<String, List<String>> entrypoints)
            implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
