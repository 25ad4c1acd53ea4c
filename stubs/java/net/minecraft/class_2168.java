// Stand-in for Minecraft's ServerCommandSource: who runs a command, with what permission level, and where replies go.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final class_1297 entity;
    private final int level;

    public class_2168(MinecraftServer server, class_1297 entity, int level) {
        this.server = server;
        this.entity = entity;
        this.level = level;
    }

    public MinecraftServer method_9211() { return server; }

    public class_1297 method_9228() { return entity; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw REQUIRES_PLAYER.create();
    }

    public class_3218 method_9225() { return entity != null ? (class_3218) entity.method_37908() : server.method_30002(); }

    public boolean method_9259(int level) { return this.level >= level; }

    /**
     * broadcastToOps is ignored, so operators get no copy, unlike Minecraft.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get()); }

    /**
     * The error goes out unstyled, while Minecraft colours it red.
     */
    public void method_9213(class_2561 message) { send(message); }

    private void send(class_2561 message) {
        if (entity instanceof class_3222 player) player.method_7353(message, false);
        else server.log(message.getString());
    }
}
