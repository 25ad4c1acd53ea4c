// Stand-in for Minecraft's ServerWorld: players, entity events, game events, particles and saved state.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5425 {
    private final long seed;
    private final class_26 persistentStateManager;
    private final class_3215 chunkManager = new class_3215();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed, Path dataDirectory) {
        super(server, key, seed);
        this.seed = seed;
        this.persistentStateManager = new class_26(dataDirectory);
    }

    public long method_8412() { return seed; }

    public class_26 method_17983() { return persistentStateManager; }

    public class_3215 method_14178() { return chunkManager; }

    public class_1297 method_14190(UUID uuid) {
        class_1297 entity = entities.get(uuid);
        return entity == null || entity.method_31481() ? null : entity;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) if (entity instanceof class_3222 player) players.add(player);
        return players;
    }

    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_1657 closest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (class_3222 player : method_18456()) {
            double distance = player.method_5858(entity);
            if (!player.method_7325() && distance < best) {
                best = distance;
                closest = player;
            }
        }
        return closest;
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        super.method_8649(entity);
        if (entity instanceof class_1676 projectile) {
            method_32888(class_5712.PROJECTILE_SHOOT, entity.method_19538(), new class_5712.class_7397(projectile.method_24921()));
        }
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /**
     * Empty here, so no listener hears the event, while Minecraft's server world delivers each
     * game event to listeners in range.
     */
    public void method_32888(class_5712 event, class_243 position, class_5712.class_7397 emitter) {}

    /** Emits a game event at the entity with the given cause as its emitter. */
    public void emitGameEventFrom(class_5712 event, class_1297 entity, class_1297 cause) {
        method_32888(event, entity.method_19538(), new class_5712.class_7397(cause == null ? entity : cause));
    }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        // Sends nothing and returns the particle count, while Minecraft sends particles to nearby
        // players and returns how many it sent to.
        return count;
    }
}
