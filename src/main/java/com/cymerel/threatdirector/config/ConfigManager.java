package com.cymerel.threatdirector.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads config/threatdirector.json5 and holds the active config. A file is read leniently, so
 * {@code //} comments are accepted, and becomes current only after ConfigValidator accepts it; a
 * rejected or unreadable file leaves the current config unchanged. A missing file is first written
 * from the Vanilla Plus defaults, with a comment above each key.
 */
public final class ConfigManager {
    private static final String FILE_NAME = "threatdirector.json5";

    /**
     * Two spaces per nesting level, so a key two objects deep is written with four spaces.
     */
    private static final String INDENT = "  ";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Volatile so every thread sees the latest accepted config; load and reload are synchronized so
     * two reads of the file never interleave.
     */
    private volatile ThreatDirectorConfig current = ThreatDirectorConfig.vanillaPlus();

    /**
     * The active config, never null: the defaults until a file has been accepted.
     */
    public ThreatDirectorConfig current() {
        return current;
    }

    /**
     * Reads the file (writing the defaults first when it is missing) and makes it current.
     *
     * @throws IOException when the file cannot be read, written or parsed
     * @throws ConfigValidationException when the file parses but fails validation
     */
    public synchronized void load() throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        // notExists is false when the file's state cannot be determined, so defaults are written
        // only over a file that is known to be missing.
        if (Files.notExists(file)) {
            writeDefaults(file);
        }
        // Validation runs before the assignment, so a throw here leaves current at its previous
        // value.
        current = ConfigValidator.requireValid(read(file));
    }

    /**
     * Loads the file again and returns the config that is current afterwards. On failure it throws
     * as load does and the previous config stays current.
     */
    public synchronized ThreatDirectorConfig reload() throws IOException {
        // Java monitors are reentrant, so calling the synchronized load while holding the same
        // lock does not block.
        load();
        return current;
    }

    private ThreatDirectorConfig read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonReader json = new JsonReader(reader);
            // Leniency is required because writeDefaults puts // comments above keys; a strict
            // reader would reject the file this class writes.
            json.setLenient(true);
            return gson.fromJson(json, ThreatDirectorConfig.class);
        } catch (IOException | JsonIOException exception) {
            // A JsonIOException is reported like an I/O failure, with the "could not read" message
            // rather than the parse message.
            throw new IOException("Config rejected: could not read " + file + ": " + exception.getMessage(), exception);
        } catch (RuntimeException exception) {
            // Gson reports syntax errors, wrong value types and failing record constructors as
            // unchecked exceptions; all of them mean the file cannot become a config.
            throw new IOException("Config rejected: " + FILE_NAME + " could not be parsed: "
                    + exception.getMessage(), exception);
        }
    }

    private void writeDefaults(Path file) throws IOException {
        // The defaults are serialized by the same Gson that reads the file, so the written keys
        // are the ones read expects.
        JsonObject defaults = gson.toJsonTree(ThreatDirectorConfig.vanillaPlus()).getAsJsonObject();
        StringBuilder text = new StringBuilder();
        // An empty path marks the root, so top-level keys get paths without a leading dot.
        writeObject(text, defaults, ThreatDirectorConfig.class, "", "");
        text.append('\n');
        Path folder = file.getParent();
        // getParent is null for a single-element relative path; there is then no folder to create.
        if (folder != null) {
            Files.createDirectories(folder);
        }
        Files.writeString(file, text.toString(), StandardCharsets.UTF_8);
    }

    /**
     * Writes object as indented JSON. When recordType is a record, each key is one of its
     * components and gets its catalog comment; other objects (maps such as threatCosts) hold data
     * keys and are written without comments.
     */
    private void writeObject(StringBuilder text, JsonObject object, Class<?> recordType, String path, String indent) {
        text.append('{');
        String inner = indent + INDENT;
        boolean first = true;
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!first) {
                text.append(',');
            }
            first = false;
            text.append('\n');
            String key = entry.getKey();
            // For example, key "enabled" inside "hud" gets path "hud.enabled"; a root key "hud"
            // gets just "hud".
            String childPath = path.isEmpty() ? key : path + "." + key;
            Class<?> childType = null;
            // Map entries get no comment and a null child type, so objects nested inside a map are
            // also written without comments.
            if (recordType != null && recordType.isRecord()) {
                text.append(inner).append("// ").append(ConfigCommentCatalog.describe(childPath)).append('\n');
                childType = componentType(recordType, key);
            }
            // The key goes through gson.toJson so quotes and backslashes in map keys are escaped.
            text.append(inner).append(gson.toJson(key)).append(": ");
            writeValue(text, entry.getValue(), childType, childPath, inner);
        }
        // An empty object stays on one line as {}.
        if (!first) {
            text.append('\n').append(indent);
        }
        text.append('}');
    }

    private void writeValue(StringBuilder text, JsonElement value, Class<?> type, String path, String indent) {
        if (value.isJsonObject()) {
            writeObject(text, value.getAsJsonObject(), type, path, indent);
        } else if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            text.append('[');
            String inner = indent + INDENT;
            for (int i = 0; i < array.size(); i++) {
                text.append(i == 0 ? "\n" : ",\n").append(inner);
                // Array elements pass a null type and reuse the array's path, so objects inside
                // arrays are written without comments.
                writeValue(text, array.get(i), null, path, inner);
            }
            if (!array.isEmpty()) {
                text.append('\n').append(indent);
            }
            text.append(']');
        } else {
            text.append(gson.toJson(value));
        }
    }

    private static Class<?> componentType(Class<?> recordType, String name) {
        for (RecordComponent component : recordType.getRecordComponents()) {
            if (component.getName().equals(name)) {
                return component.getType();
            }
        }
        // No component of that name: the nested value is then written without comments.
        return null;
    }
}
