// Stand-in for Minecraft's ServerPlayerEntity: a connected player with game mode, statistics, sleep and respawn.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3225 field_13974 = new class_3225();
    private final MinecraftServer server;
    private final class_3442 stats = new class_3442();
    private class_243 lastTickPosition;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public MinecraftServer method_5682() { return server; }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    public class_3442 method_14248() { return stats; }

    @Override
    public boolean method_7337() { return field_13974.method_14257() == class_1934.field_9220; }

    @Override
    public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }

    public void method_7353(class_2561 message, boolean actionBar) { server.deliverToPlayer(this, message, actionBar); }

    public Either<class_1658, class_3902> method_7269(class_2338 pos) {
        // Minecraft also refuses for distance, monsters and obstruction.
        if (!method_37908().method_23886()) return Either.left(class_1658.field_7531);
        return Either.right(class_3902.field_17274);
    }

    /** A player's velocity follows its movement: how far it has moved (walked or teleported) since the end of its last tick. */
    @Override
    public class_243 method_18798() {
        return lastTickPosition == null ? super.method_18798() : method_19538().method_1020(lastTickPosition);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        lastTickPosition = method_19538();
        stats.increase(class_3468.field_15419.method_14956(class_3468.field_15417), 1);
        // A fed player heals a point every 4 seconds.
        if (field_6012 % 80 == 0 && method_5805()) method_6025(1.0F);
    }

    @Override
    protected void afterDeath() {
        stats.increase(class_3468.field_15419.method_14956(class_3468.field_15421), 1);
        // Minecraft keeps the player dead until it asks to respawn.
        revive();
        class_2338 spawn = method_37908().method_43126();
        method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
    }
}
