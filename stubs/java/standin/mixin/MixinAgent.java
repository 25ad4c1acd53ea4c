// Stand-in for Fabric Loader's mixin bootstrap (Knot): a Java agent that weaves mixins into the game's classes as they load.
package standin.mixin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

/**
 * Started with {@code -javaagent}: boots Mixin, adds every mixin config that a fabric.mod.json
 * on the classpath names, and passes each net/minecraft class (and each class of a mixin
 * package) through the Mixin transformer before it is defined.
 */
public final class MixinAgent {
    /** The mixin configs' packages (as paths): their synthetic inner classes pass the transformer too, as under Knot. */
    private static final List<String> MIXIN_PACKAGES = new ArrayList<>();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        addModConfigurations();

        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformerFactory factory = StandInMixinService.transformerFactory();
        if (factory == null) {
            throw new IllegalStateException("Mixin did not offer a transformer factory to the stand-in service");
        }
        IMixinTransformer transformer = factory.createTransformer();
        // The mixin packages' own classes that load (synthetic inner classes, accessors) pass through
        // the transformer too, as every class does under the loader, for Mixin to make them usable.
        for (Config config : Mixins.getConfigs()) {
            MIXIN_PACKAGES.add(config.getConfig().getMixinPackage().replace('.', '/'));
        }
        inst.addTransformer(new Weaver(transformer));
    }

    /** Every "mixins" entry of every fabric.mod.json: a config name, or an object with "config". */
    private static void addModConfigurations() throws Exception {
        Enumeration<URL> modFiles = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
        while (modFiles.hasMoreElements()) {
            URL modFile = modFiles.nextElement();
            JsonObject mod;
            try (Reader reader = new InputStreamReader(modFile.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (!mod.has("mixins")) {
                continue;
            }
            // The stand-in runs server and client in one JVM, so a config's "environment" does
            // not leave it out.
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                String config = entry.isJsonObject()
                        ? entry.getAsJsonObject().get("config").getAsString()
                        : entry.getAsString();
                Mixins.addConfiguration(config);
            }
        }
    }

    private static final class Weaver implements ClassFileTransformer {
        private final IMixinTransformer transformer;

        Weaver(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            // Only these classes are woven, so a mixin aimed at any other class never applies.
            // Knot passes every game and mod class it loads through Mixin.
            if (className == null || !className.startsWith("net/minecraft/")
                    && MIXIN_PACKAGES.stream().noneMatch(className::startsWith)) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] woven = transformer.transformClassBytes(name, name, classfileBuffer);
                if (woven == null || woven == classfileBuffer || Arrays.equals(woven, classfileBuffer)) {
                    return null;
                }
                return woven;
            } catch (Throwable t) {
                // The JVM would drop an exception thrown here without a word; show it instead.
                System.err.println("[MixinAgent] FAILED to weave mixins into " + name
                        + "; the class loads unwoven:");
                t.printStackTrace();
                return null;
            }
        }
    }
}
