// Stand-in for Minecraft's PersistentStateManager: one object per name, saved as data/<name>.json in the world folder.
package net.minecraft;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) { this.directory = directory; }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(Function<class_2487, T> reader, Supplier<T> supplier, String id) {
        class_18 existing = loaded.get(id);
        if (existing != null) return (T) existing;
        Path file = directory.resolve(id + ".json");
        T state;
        try {
            state = Files.exists(file) ? reader.apply(class_2487.fromJson(JsonParser.parseString(Files.readString(file)).getAsJsonObject()))
                    : supplier.get();
        } catch (IOException e) {
            // A read failure throws here, while Minecraft's manager logs the failed load and goes
            // on with a new state.
            throw new UncheckedIOException(e);
        }
        loaded.put(id, state);
        return state;
    }

    public void method_125() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            if (!entry.getValue().method_79()) continue;
            try {
                Files.createDirectories(directory);
                Files.writeString(directory.resolve(entry.getKey() + ".json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(entry.getValue().method_75(new class_2487()).toJson()));
            } catch (IOException e) {
                // Stops the whole save with an exception, while Minecraft's state logs the
                // failure, clears its dirty flag and saving goes on.
                throw new UncheckedIOException(e);
            }
            entry.getValue().method_78(false);
        }
    }
}
