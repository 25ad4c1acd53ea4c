/*
 * Adds awareness behaviour to class_1569 mobs as they load into server worlds, and records
 * classified game-event sounds in one buffer per world. register hooks entity load and server
 * stopping once. On load, install gives each eligible mob a profile, either decoded from its tags
 * or rolled from a world value mixed with its UUID and then written back as tags. It then adds a
 * target goal reading the world's sound buffer, plus an investigate goal for SOUND profiles, with
 * both goals sharing one AwarenessMemory. onGameEvent classifies each event, resolves the
 * responsible player and records the sound with its position and tick.
 */
package com.cymerel.threatdirector.awareness;

import com.cymerel.threatdirector.mixin.MobEntityAccessor;
import com.cymerel.threatdirector.telemetry.GameplayDebugEvents;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5712;
import net.minecraft.class_8046;

public final class AwarenessModule {
    private static final String ENCOUNTER_MANAGED_TAG = "threatdirector_managed";
    /**
     * The weak keys let unloaded mobs drop out of the set; while a mob is present, the set keeps a
     * repeat load from adding its goals twice.
     */
    private static final Set<class_1308> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * One buffer per server world, weakly keyed and created lazily by soundBuffer.
     */
    private static final Map<class_3218, AwarenessSoundBuffer> SOUND_BUFFERS = new WeakHashMap<>();
    /**
     * Read only through isEnabled, which treats a throwing supplier as disabled.
     */
    private static volatile BooleanSupplier enabled = () -> true;
    private static volatile boolean registered;

    private AwarenessModule() {
    }

    /**
     * Later calls are ignored together with their supplier, so the first supplier wins;
     * synchronized keeps two concurrent calls from registering the listeners twice.
     */
    public static synchronized void register(BooleanSupplier enabledSupplier) {
        if (registered) {
            return;
        }
        enabled = Objects.requireNonNull(enabledSupplier, "enabledSupplier");
        registered = true;

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> install(entity, world));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> clearSession());
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void onGameEvent(
            class_3218 world,
            class_5712 event,
            class_243 position,
            class_5712.class_7397 emitter
    ) {
        if (!registered || !isEnabled()) {
            return;
        }
        // Events that AwarenessPolicy does not classify are dropped.
        AwarenessPolicy.SoundRules rules = AwarenessPolicy.classifyGameEvent(event.method_32938()).orElse(null);
        if (rules == null) {
            return;
        }
        UUID sourcePlayerId = sourcePlayerId(emitter.comp_713(), rules.type());
        soundBuffer(world).record(rules, class_2338.method_49638(position), sourcePlayerId, world.method_8510());
    }

    /** Reads the awareness profile stored in the mob's tags. */
    public static AwarenessProfile profileOf(class_1308 mob) {
        return AwarenessTags.decode(mob.method_5752());
    }

    static boolean canUseAwareness(class_1308 mob) {
        return isEnabled() && mob.method_5805() && !mob.method_5752().contains(ENCOUNTER_MANAGED_TAG);
    }

    private static void install(class_1297 entity, class_1937 world) {
        // INSTALLED.add is checked last, so only a mob passing the type and world checks is
        // marked, and a mob already in the set returns without new goals.
        if (!(entity instanceof class_1308 mob)
                || !(mob instanceof class_1569)
                || !(world instanceof class_3218 serverWorld)
                || !INSTALLED.add(mob)) {
            return;
        }

        Set<String> tags = mob.method_5752();
        // The roll seed XORs a world value with both UUID halves, one of them rotated by 23 bits,
        // so it varies per mob and per world. A mob already tagged ASSIGNED keeps its decoded
        // profile instead of rolling.
        AwarenessProfile profile = tags.contains(AwarenessTags.ASSIGNED)
                ? AwarenessTags.decode(tags)
                : AwarenessPolicy.roll(
                serverWorld.method_8412() ^ mob.method_5667().getMostSignificantBits()
                        ^ Long.rotateLeft(mob.method_5667().getLeastSignificantBits(), 23),
                serverWorld.method_8407().method_5461()
        );
        // Tags are written only after a fresh roll, so a later install of the same mob decodes the
        // profile rather than rolling again.
        if (!tags.contains(AwarenessTags.ASSIGNED)) {
            AwarenessTags.encode(profile).forEach(mob::method_5780);
        }
        // An empty profile is still tagged but gets no goals and no debug event.
        if (profile.isEmpty()) {
            return;
        }
        GameplayDebugEvents.record("awareness.assigned", Map.of(
                "entity", mob.method_5864().toString(),
                "entityUuid", mob.method_5667().toString(),
                "senses", profile.senses().stream().map(Enum::name).sorted().toList().toString()
        ));

        // The same memory instance goes to both goals, so they share one investigation position.
        AwarenessMemory memory = new AwarenessMemory();
        MobEntityAccessor accessor = (MobEntityAccessor) mob;
        accessor.threatdirector$getTargetSelector()
                .method_6277(3, new AwarenessTargetGoal(mob, profile, soundBuffer(serverWorld), memory));
        if (profile.has(AwarenessSense.SOUND)) {
            accessor.threatdirector$getGoalSelector()
                    .method_6277(6, new AwarenessInvestigateGoal(mob, memory));
        }
    }

    private static AwarenessSoundBuffer soundBuffer(class_3218 world) {
        return SOUND_BUFFERS.computeIfAbsent(world, ignored -> new AwarenessSoundBuffer());
    }

    /**
     * Checks run in order: a player source, then a projectile's player owner, then for COMBAT a
     * living source's player attacker when field_6012 minus method_6117 is at most 40 (100 and 70
     * give 30, which qualifies), then for EXPLOSION the owner or root vehicle. The method returns
     * null when none match.
     */
    private static UUID sourcePlayerId(class_1297 source, AwarenessSoundType type) {
        if (source instanceof class_3222 player) {
            return player.method_5667();
        }
        if (source instanceof class_1676 projectile
                && projectile.method_24921() instanceof class_3222 projectileOwner) {
            return projectileOwner.method_5667();
        }
        if (type == AwarenessSoundType.COMBAT
                && source instanceof class_1309 living
                && living.method_6065() instanceof class_3222 livingAttacker
                && living.field_6012 - living.method_6117() <= 40) {
            return livingAttacker.method_5667();
        }
        if (type == AwarenessSoundType.EXPLOSION && source != null) {
            // For explosions the player is found through the explosive's owner (primed TNT names its
            // igniter), else through what the source is riding.
            if (source instanceof class_8046 owned && owned.method_24921() instanceof class_3222 owner) {
                return owner.method_5667();
            }
            class_1297 rootVehicle = source.method_5668();
            if (rootVehicle instanceof class_3222 rootPlayer) {
                return rootPlayer.method_5667();
            }
        }
        return null;
    }

    private static boolean isEnabled() {
        // Any RuntimeException from the supplier counts as disabled instead of propagating into
        // event handling.
        try {
            return enabled.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Each buffer is cleared before the map is emptied, and INSTALLED is reset so mobs loaded in a
     * later session are installed again.
     */
    private static synchronized void clearSession() {
        SOUND_BUFFERS.values().forEach(AwarenessSoundBuffer::clear);
        SOUND_BUFFERS.clear();
        INSTALLED.clear();
    }
}
