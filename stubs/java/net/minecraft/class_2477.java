// Stand-in for Minecraft's Language: translations read from every assets/*/lang/en_us.json on the classpath.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class class_2477 {
    private static Map<String, String> translations;

    private class_2477() {}

    public static synchronized String translate(String key, Object[] args) {
        if (translations == null) translations = load();
        String pattern = translations.get(key);
        if (pattern == null) return key;
        try {
            // String.format takes every Java conversion, while Minecraft's translatable text fills
            // only %s and %n$s placeholders with its own parser.
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static Map<String, String> load() {
        Map<String, String> all = new HashMap<>();
        try {
            ClassLoader loader = class_2477.class.getClassLoader();
            for (String namespace : new String[] {"minecraft", "threatdirector"}) {
                Enumeration<URL> urls = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                        if (entries != null) all.putAll(entries);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return all;
    }
}
